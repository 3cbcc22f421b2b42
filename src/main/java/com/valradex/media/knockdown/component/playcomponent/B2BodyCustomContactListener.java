package com.valradex.media.knockdown.component.playcomponent;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Turns Box2D contact callbacks into flags and intensities on each body's B2BodyUserData. Game
 * objects later read the flags and clear them, as Ball.update does.
 */
public class B2BodyCustomContactListener implements ContactListener {
	
	@Override
	public void beginContact(Contact contact) {
		//Contact began
		B2BodyUserData bodyA = (B2BodyUserData)contact.m_fixtureA.m_body.getUserData();
		B2BodyUserData bodyB = (B2BodyUserData)contact.m_fixtureB.m_body.getUserData();
		
		// Bodies without user data take no part in any of these checks.
		if (bodyA == null || bodyB == null) {
			return;
		}
		
		// The ball checks come first in an else-if chain. Any contact involving a ball therefore
		// never reaches the box-ground checks, and in a ball-ball contact only bodyA is flagged.
		if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) {
			bodyA.hasBallTouchedAything = true;
			bodyA.isBallTouchingAnything = true;
		}
		else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) {
			bodyB.hasBallTouchedAything = true;
			bodyB.isBallTouchingAnything = true;
		}
		//Check box touching ground
		else if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND) {
			bodyA.isBoxTouchingGround = true;
		}
		else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND) {
			bodyB.isBoxTouchingGround = true;
		}
	}

	@Override
	public void endContact(Contact contact) {
		//Contact ended
		B2BodyUserData bodyA = (B2BodyUserData)contact.m_fixtureA.m_body.getUserData();
		B2BodyUserData bodyB = (B2BodyUserData)contact.m_fixtureB.m_body.getUserData();
		
		//If any of the user data are null, return
		if (bodyA == null || bodyB == null) {
			return;
		}
		
		// Cleared whenever any one contact of the ball ends. The flag follows the latest contact
		// event, not a count of current contacts.
		if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) {
			bodyA.isBallTouchingAnything = false;
		}
		else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) {
			bodyB.isBallTouchingAnything = false;
		}
		
		//Check collision with boundry wall
		if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BALL && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL) {
			bodyA.isTouchedBoundryWall = true;
		}
		else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BALL && bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL) {
			bodyB.isTouchedBoundryWall = true;
		}
		//Check box touching ground
		else if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND) {
			bodyA.isBoxTouchingGround = false;
		}
		else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND) {
			bodyB.isBoxTouchingGround = false;
		}
		//Check box collision with boundry wall
		else if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL) {
			bodyA.isTouchedBoundryWall = true;
		}
		else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL) {
			bodyB.isTouchedBoundryWall = true;
		}
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse contactImpulse) {
		//Process collision with noises
		
		//Get the user data of the two bodies in contact
		B2BodyUserData bodyA = (B2BodyUserData)contact.m_fixtureA.m_body.getUserData();
		B2BodyUserData bodyB = (B2BodyUserData)contact.m_fixtureB.m_body.getUserData();
		
		//If any of the user data are null, return
		if (bodyA == null || bodyB == null) {
			return;
		}
		
		//Convert the contactImpulse array to a biggest single value float
		float impulse = 0f;
		
		// Keeps the largest normal impulse of the contact's points, starting from 0, so all
		// non-positive entries give 0. Example: {1.5, 3.2} gives 3.2.
		for (int i = 0; i < contact.getManifold().pointCount; ++i) {
			if (impulse < contactImpulse.normalImpulses[i]) { 
				impulse = contactImpulse.normalImpulses[i];
			}
		}
		
		// Intensities are overwritten, so the last postSolve before the flag is read wins.
		if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BALL && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOX) {
			//Box was hitted by ball
			bodyB.isBoxHittedByBall = true;
			bodyB.boxHittedByBallIntensity = impulse;
		}
		else if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) {
			//Box was hitted by ball
			bodyA.isBoxHittedByBall = true;
			bodyA.boxHittedByBallIntensity = impulse;
		}
		else if ((bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) && (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || 
				 bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM || bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_TREE)) {
			//Ball hitted hard surface
			bodyA.isBallHittedHardSurface = true;
			bodyA.ballHitHardSurfaceIntensity = impulse;
		}
		else if ((bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM ||
				 bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_TREE) && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BALL) {
			//Ball hitted hard surface
			bodyB.isBallHittedHardSurface = true;
			bodyB.ballHitHardSurfaceIntensity = impulse;
		}
		else if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOX) {
			//Box hit box
			bodyA.isBoxHittedByBox = true;
			bodyA.boxHittedByBoxIntensity = impulse;
		}
		else if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || 
				 bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM || bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_TREE)) {
			//Box hit hard surface
			bodyA.isBoxHittedHardSurface = true;
			bodyA.boxHitHardSurfaceIntensity = impulse;
		}
		else if ((bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM ||
				 bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_TREE) && bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BOX) {
			//Box hit hard surface
			bodyB.isBoxHittedHardSurface = true;
			bodyB.boxHitHardSurfaceIntensity = impulse;
		}
	}

}
