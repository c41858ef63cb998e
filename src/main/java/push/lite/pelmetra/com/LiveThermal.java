package push.lite.pelmetra.com;

/**
 * Reads a temperature from a pixel of a thermal camera's picture. The picture shows heat as
 * brightness (dark is the stream's minimum, white its maximum), so the pixel's luminance is placed
 * between the minimum and maximum that the stream reports.
 */
public class LiveThermal {
	public static float RGB2Thermal(int r, int g, int b, float max, float min) {
		float luminance = (0.299f * r + 0.587f * g + 0.114f * b) / 255.0f;
		return min + luminance * (max - min);
	}
}
