/*
 * Builds a JBox2D world with gravity of 10 toward positive y and installs the game's contact
 * listener. It steps the world with the play screen's time step and iteration counts, updating the
 * given balls and boxes after each step. It checks that a ball shot down onto one box marks the
 * ball as touched and plays only the ball-on-box sound, while a box elsewhere on the ground fades
 * out. It also checks that postSolve reads only as many impulses as the manifold has points, and
 * that a ball thrown left ends up to be removed.
 */
package com.valradex.media.knockdown.component.playcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.valradex.media.knockdown.GameTests;
import com.valradex.media.knockdown.R;
import com.valradex.media.knockdown.screen.PlayScreen;
import com.valradex.media.knockdown.sound.SoundManager;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;
import org.junit.Test;

/**
 * The contact listener's flags on real JBox2D contacts, as the ball and the boxes read them.
 */
public class ContactListenerTest extends GameTests {
	
	/**
	 * JUnit makes a new test-class instance for each test, so each test starts with an empty
	 * world.
	 */
	private World world = new World(new Vec2(0, 10), true);
	
	/**
	 * Each object must be a Ball or a Box: anything else is cast to Box and throws
	 * ClassCastException. Objects are updated after every world step, so the listener's flags are
	 * read between steps as in play.
	 */
	private void step(int count, Object... bodies) {
		for (int i = 0; i < count; i++) {
			world.step(PlayScreen.TIME_STEP, PlayScreen.VEL_ITERATION, PlayScreen.POS_ITERATION);
			for (Object body : bodies) {
				if (body instanceof Ball) {
					((Ball) body).update(renderer.soundManager);
				}
				else {
					((Box) body).update(renderer.soundManager);
				}
			}
		}
	}
	
	@Test
	public void ballTouchesBoxesOnTheGroundFadeAndTheWallRemovesTheBall() {
		renderer.soundManager.loadSounds(SoundManager.SOUND_GROUP_PLAY);
		world.setContactListener(new B2BodyCustomContactListener());
		new Ground(renderer, world, new PointF(0, 460), new PointF(800, 480));
		new BoundryWall(world, new PointF(0, 0), 800);
		Box hitBox = new Box(renderer, new PointF(300, 430), Box.TYPE_BLUE, world);
		Box restingBox = new Box(renderer, new PointF(600, 430), Box.TYPE_GREEN, world);
		
		//A fast ball straight down onto the first box
		Ball ball = new Ball(renderer, new PointF(300, 330));
		// Speed 75 at angle pi/2 sends the ball straight down onto the blue box 100 units below.
		ball.shoot(world, 75, (float) Math.PI / 2);
		assertFalse(ball.hasBallTouchedAnything());
		step(10, ball, hitBox, restingBox);
		
		assertTrue(ball.hasBallTouchedAnything());
		assertTrue(played(R.raw.ball_hit_box_sound));
		assertFalse(played(R.raw.box_hit_box_sound));
		assertEquals(Box.PHASE_FADING_OUT, restingBox.phase);
		
		//A one-point contact takes no impulse left in the shared array by a two-point one
		Body box = (Body) get(restingBox, "b2Body");
		// The resting box's first contact gets two impulses but a manifold of one point. The
		// expected intensity of 3 shows the listener took only index 0 and ignored the 9.
		Contact contact = box.getContactList().contact;
		ContactImpulse impulse = new ContactImpulse();
		impulse.normalImpulses[0] = 3;
		impulse.normalImpulses[1] = 9;
		contact.getManifold().pointCount = 1;
		new B2BodyCustomContactListener().postSolve(contact, impulse);
		assertEquals(3, ((B2BodyUserData) box.getUserData()).boxHitHardSurfaceIntensity, 0);
		
		//A ball thrown left leaves through the wall
		Ball wallBall = new Ball(renderer, new PointF(60, 300));
		// Speed 40 at angle pi heads left. The loop stops once the phase leaves on-mission and is
		// capped at 60 steps, so a ball that never leaves fails the assertion instead of looping.
		wallBall.shoot(world, 40, (float) Math.PI);
		for (int i = 0; i < 60 && wallBall.phase == Ball.PHASE_ON_MISSION; i++) {
			step(1, wallBall);
		}
		assertEquals(Ball.PHASE_TO_BE_REMOVED, wallBall.phase);
	}
}
