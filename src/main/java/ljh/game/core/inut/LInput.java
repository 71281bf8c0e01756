/*
 * Static input queries that return fixed values: touch position 1f, 1f, and pressed and released
 * always 0.
 */
package ljh.game.core.inut;

public class LInput {

	public static float getTouchX() {
		return 1f;
	}

	public static float getTouchY() {
		return 1f;
	}

	public static int getPressed() {
		return 0;
	}

	public static int Released() {
		return 0;
	}

}
