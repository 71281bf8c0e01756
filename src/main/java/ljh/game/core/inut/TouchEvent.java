/*
 * Bare holder for two public float coordinate pairs, x/y and x2/y2.
 */
package ljh.game.core.inut;

public class TouchEvent {

	public float x, y;
	public float x2, y2;

}
