/*
 * Colour helpers for packed ARGB ints: dominantColor estimates a representative colour from
 * pixels, colorDistance measures RGB difference, and luminance computes relative brightness.
 */
package mitanor.render;

import java.util.Arrays;

public abstract class ColorUtils {
    public static int dominantColor(int[] pixels, int defaultColor) {
        if (pixels == null || pixels.length == 0) {
            return defaultColor;
        }
        
        int length = pixels.length;
        int[] reds = new int[length];
        int[] greens = new int[pixels.length];
        int[] blues = new int[pixels.length];
        
        for (int i = 0; i < pixels.length; i++) {
            reds[i] = (pixels[i] >> 16) & 255;
            greens[i] = (pixels[i] >> 8) & 255;
            blues[i] = pixels[i] & 255;
        }
        
        Arrays.sort(reds);
        Arrays.sort(greens);
        Arrays.sort(blues);
        
        // Each channel's median is taken independently at index length/2, which is the upper
        // median for even counts, and the result is forced fully opaque.
        int medianColor = ((reds[length / 2] & 255) << 16) | (-16777216) | ((greens[pixels.length / 2] & 255) << 8) | (blues[pixels.length / 2] & 255);
        long sumR = 0;
        long sumG = 0;
        long sumB = 0;
        int count = 0;
        
        for (int pixel : pixels) {
            // Only pixels within RGB distance 86 of that median are averaged, so outliers do not
            // pull the result.
            if (colorDistance(pixel, medianColor) <= 86.0d) {
                count++;
                sumB += pixel & 255;
                sumG += (pixel >> 8) & 255;
                sumR += (pixel >> 16) & 255;
            }
        }
        
        // The channel-wise median need not lie near any real pixel, so no pixel may qualify; the
        // median itself is returned then.
        if (count == 0) {
            return medianColor;
        }
        
        // Channel means are truncated by long division; input alpha is ignored and the output is
        // opaque.
        return ((((int) (sumR / count)) & 255) << 16) | (-16777216) | ((((int) (sumG / count)) & 255) << 8) | (((int) (sumB / count)) & 255);
    }

    public static double colorDistance(int color1, int color2) {
        int diffR = ((color1 >> 16) & 255) - ((color2 >> 16) & 255);
        int diffG = ((color1 >> 8) & 255) - ((color2 >> 8) & 255);
        int diffB = (color1 & 255) - (color2 & 255);
        // Alpha never contributes, and the largest possible distance, from black to white, is
        // about 441.7.
        return Math.sqrt((diffB * diffB) + (diffG * diffG) + (diffR * diffR));
    }

    public static double luminance(int color) {
        double r = ((color >> 16) & 255) / 255.0d;
        // Each channel is linearized from sRGB and weighted 0.2126, 0.7152 and 0.0722, giving 0.0
        // for black and 1.0 for white.
        double luminance = ((r <= 0.03928d ? r / 12.92d : Math.pow((r + 0.055d) / 1.055d, 2.4d)) * 0.2126d) + 0.0d;
        
        double g = ((color >> 8) & 255) / 255.0d;
        double luminance2 = luminance + ((g <= 0.03928d ? g / 12.92d : Math.pow((g + 0.055d) / 1.055d, 2.4d)) * 0.7152d);
        
        double b = (color & 255) / 255.0d;
        return luminance2 + ((b <= 0.03928d ? b / 12.92d : Math.pow((b + 0.055d) / 1.055d, 2.4d)) * 0.0722d);
    }
}
