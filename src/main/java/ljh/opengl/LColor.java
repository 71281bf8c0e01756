/*
 * RGBA color stored as four public float channels. The float constructor takes components as
 * given, and the int constructor scales 0–255 components down to fractions. getColor packs the
 * channels into an Android ARGB int.
 */
package ljh.opengl;

import android.graphics.Color;

public class LColor {

	public static final LColor black = new LColor(0, 0, 0, 1);
	public static final LColor white = new LColor(1f, 1f, 1f, 1);
	public static final LColor gray = new LColor(0.5f, 0.5f, 0.5f, 1);
	public static final LColor red = new LColor(1f, 0, 0, 1);

	public static final LColor deep_orange = new LColor(1, 0.4f, 0, 1);

	public static final LColor orange = new LColor(0.92f, 0.6f, 0, 1);

	public static final LColor yellow = new LColor(0.98f, 0.851f, 0, 1);

	public static final LColor green0 = new LColor(0.78f, 0.87f, 0, 1);

	/**
	 * All-int arguments select the int constructor, so 131 becomes about 0.514; black also
	 * resolves there because all of its arguments are ints.
	 */
	public static final LColor green1 = new LColor(131, 192, 31, 1);

	public static final LColor green2 = new LColor(55, 170, 53, 1);

	public static final LColor green3 = new LColor(0, 143, 87, 1);

	public static final LColor green_light = new LColor(56, 230, 191, 1);

	public static final LColor purple = new LColor(130, 49, 190, 1);

	public static final LColor blue_light = new LColor(0, 145, 200, 1);

	public static final LColor blue = new LColor(1, 71, 209, 1);

	public static final LColor pink = new LColor(214, 92, 132, 1);

	public static final LColor dark_pink = new LColor(164, 0, 162, 1);

	public static final LColor brown = new LColor(155, 130, 108, 1);

	public static final LColor dark_brown = new LColor(105, 78, 44, 1);

	public LColor(float R, float G, float B, float A) {
		this.r = R;
		this.g = G;
		this.b = B;
		this.a = A;
	}

	/**
	 * Divides by 255.0 in double before narrowing, so 192 gives about 0.753; alpha is stored
	 * unchanged.
	 */
	public LColor(int R, int G, int B, float A) {
		this.r = (float) (R / 255.0);
		this.g = (float) (G / 255.0);
		this.b = (float) (B / 255.0);
		this.a = A;
	}

	public int getColor() {
		// Scales each channel by 255 and truncates, so 0.5 gives 127, not 128; values outside 0–1
		// are not clamped here before Color.argb.
		return Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255),
				(int) (b * 255));
	}

	public float r;
	public float g;
	public float b;
	public float a;

}
