/*
 * Places a platform of one of three sizes both on screen and in a Box2D world. The constructor
 * picks a quad size, a texture slot and two box outlines from the type. It converts the box
 * outlines from screen units into world units and attaches them as two fixtures of one body. draw
 * renders the quad at the stored position through the renderer's shared matrices. destroy must be
 * given the same world the body was created in.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import static android.opengl.GLES20.*;

public class Platform
{
    private static final String TAG = "Platform";

    public static final int TYPE_SMALL = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_LARGE = 2;

    private float alpha = 1.0f;
    private Body b2Body;

    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    /**
     * Must be one of the three TYPE constants. The switch has no default branch, so any other
     * value leaves vertexBuffer unset and both boxes with zero size.
     */
    private int type = TYPE_SMALL;
    private int textureID;
    /**
     * Holds the caller's PointF object rather than a copy. Moving that object later moves the
     * drawn quad, but not the physics body, which keeps the position read at construction.
     */
    private PointF position;

    public Platform(GL2GameSurfaceRenderer renderer, PointF position, int type, World box2Dworld)
    {
        this.position = position;
        this.type = type;
        PointF firstB2ShapePosition = new PointF();
        PointF firstB2ShapeDimention = new PointF();
        PointF secondB2ShapePosition = new PointF();
        PointF secondB2ShapeDimention = new PointF();
        switch(type)
        {
            case TYPE_SMALL:
                vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -64, 32, 64);
                textureID = 23;
                // The two boxes stack vertically. For the small type, the first spans y -19±11,
                // which is -30 to -8. The second spans 11±19, which is -8 to 30. Together they
                // meet at -8. The medium boxes likewise meet at -13.
                firstB2ShapePosition.set(0, -19);
                firstB2ShapeDimention.set(116, 22);
                secondB2ShapePosition.set(0, 11);
                secondB2ShapeDimention.set(102, 38);
                break;

            case TYPE_MEDIUM:
                vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -128, 32, 128);
                textureID = 24;
                firstB2ShapePosition.set(1, -21);
                firstB2ShapeDimention.set(192, 16);
                secondB2ShapePosition.set(1, 8);
                secondB2ShapeDimention.set(182, 42);
                break;

            case TYPE_LARGE:
                vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -256, 32, 256);
                textureID = 25;
                firstB2ShapePosition.set(-2, -20);
                firstB2ShapeDimention.set(310, 20);
                secondB2ShapePosition.set(-3, 11);
                secondB2ShapeDimention.set(302, 40);
                break;
        }

        // Gives six indices to glDrawElements, so the quad is drawn as two triangles.
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        {
            BodyDef b = new BodyDef();
            // Screen coordinates are divided by WORLD_SCALE to get Box2D units. The default
            // BodyDef type is static in JBox2D, so the platform does not move under simulation.
            b.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
            b2Body = box2Dworld.createBody(b);

            PolygonShape firstB2Shape = new PolygonShape();
            // setAsBox takes half extents and a local center. Each dimension is therefore halved,
            // and both it and the offset are divided by WORLD_SCALE. The small first box gets half
            // extents of 58 by 11 before that division.
            firstB2Shape.setAsBox(firstB2ShapeDimention.x / 2f / PlayScreen.WORLD_SCALE, firstB2ShapeDimention.y / 2f / PlayScreen.WORLD_SCALE, new Vec2(firstB2ShapePosition.x / PlayScreen.WORLD_SCALE, firstB2ShapePosition.y / PlayScreen.WORLD_SCALE), 0f);

            FixtureDef hull = new FixtureDef();
            hull.shape = firstB2Shape;
            hull.friction = 1.0f;
            hull.restitution = 0.3f;
            // Both fixtures use the same friction and restitution, so contacts behave the same
            // whichever box is hit.
            b2Body.createFixture(hull);
        }
        {
            PolygonShape secondB2Shape = new PolygonShape();
            secondB2Shape.setAsBox(secondB2ShapeDimention.x / 2f / PlayScreen.WORLD_SCALE, secondB2ShapeDimention.y / 2f / PlayScreen.WORLD_SCALE, new Vec2(secondB2ShapePosition.x / PlayScreen.WORLD_SCALE, secondB2ShapePosition.y / PlayScreen.WORLD_SCALE), 0f);
            FixtureDef hull = new FixtureDef();
            hull.shape = secondB2Shape;
            hull.friction = 1.0f;
            hull.restitution = 0.3f;
            b2Body.createFixture(hull);
        }
        // Tags the body so that code reading getUserData during contacts can tell this body is a
        // platform.
        b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_PLATFORM));
    }
    public void draw(GL2GameSurfaceRenderer renderer)
    {
        vertexBuffer.position(0);
        glVertexAttribPointer(renderer.iPosition, 3, GL_FLOAT, false, 5 * 4, vertexBuffer);
        vertexBuffer.position(3);
        glVertexAttribPointer(renderer.iTexCoords, 2, GL_FLOAT, false, 5 * 4, vertexBuffer);
        glUniform1f(renderer.iAlpha, alpha);
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // This uses the same negated translation and poScale scaling as other play components, so
        // platforms line up with them.
        Matrix.translateM(renderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale), -(PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale), 1);
        //create the 3 matrices and combine them then send them together to the shader
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
        glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
        // Blending stays enabled after this method returns.
        glEnable(GLES20.GL_BLEND);
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[textureID]);
        glUniform1i(renderer.iTexLoc, 0);
        glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, drawListBuffer);
    }
    public void destroy(World box2Dworld)
    {
        // The body and both its fixtures are removed together. After this call the Platform should
        // not be drawn as a physics object.
        box2Dworld.destroyBody(b2Body);
    }
}
