/*
 * Contract for a drawable game object that is advanced by elapsed time each frame and drawn
 * through GLEx, with a layer number, float position and size, a visibility flag, rectangle
 * collision checks and an LTexture image.
 */
package ljh.game;

import ljh.game.geom.RectBox;
import ljh.opengl.GLEx;
import ljh.opengl.LTexture;

public abstract interface ISprite {

	public abstract void update(long elapsedTime);

	public abstract void draw(GLEx mgl);

	public abstract int getLayer();

	public abstract void setLayer(int layer);

	public abstract void setLocation(float x, float y);

	public abstract void setSize(float w, float h);

	public abstract float getX();

	public abstract float getY();

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract void setVisible(boolean visible);

	public abstract boolean isVisible();

	public abstract boolean isCollided(RectBox collide);

	public abstract RectBox getCollided();

	public abstract LTexture getImage();

	public abstract void setImage(LTexture image);

}
