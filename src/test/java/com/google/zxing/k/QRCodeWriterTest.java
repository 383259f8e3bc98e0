/*
 * Encodes a short text with QRCodeWriter and checks the matrix size, the blank quiet zone and the
 * finder-pattern corners. The first check uses the natural size, and the second scales the code to
 * 100 pixels with a one-module margin.
 */
package com.google.zxing.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

import org.junit.Test;

public class QRCodeWriterTest {

    @Test
    public void shortTextGivesVersion1CodeInsideItsQuietZone() throws Exception {
        // version 1 is 21 modules; the default quiet zone is 4 modules on each side
        BitMatrix matrix = new QRCodeWriter().encode("HANGMAN", BarcodeFormat.QR_CODE, 0, 0);
        // Asking for 0 by 0 keeps the natural size: 21 + 4 + 4 = 29.
        assertEquals(29, matrix.getWidth());
        assertEquals(29, matrix.getHeight());
        // Rows and columns 3 and 25 are the innermost quiet-zone lines, just outside the symbol,
        // which spans 4 to 24.
        for (int i = 0; i < 29; i++) {
            assertFalse(matrix.get(i, 3));
            assertFalse(matrix.get(3, i));
            assertFalse(matrix.get(i, 25));
            assertFalse(matrix.get(25, i));
        }
        // finder pattern corners
        assertTrue(matrix.get(4, 4));
        // Finder patterns sit top-left, top-right and bottom-left, so the bottom-right corner is
        // not checked.
        assertTrue(matrix.get(24, 4));
        assertTrue(matrix.get(4, 24));

        BitMatrix scaled = new QRCodeWriter().encode("HANGMAN", BarcodeFormat.QR_CODE, 100, 100,
                Collections.singletonMap(EncodeHintType.MARGIN, 1));
        // 100 / (21 + 2) = 4 pixels per module, centred: (100 - 84) / 2 = 8
        assertEquals(100, scaled.getWidth());
        // Pixel 7 is still margin and pixel 8 starts the finder. The symbol ends at 8 + 84 - 1 =
        // 91, so 92 is margin again.
        assertFalse(scaled.get(7, 7));
        assertTrue(scaled.get(8, 8));
        assertTrue(scaled.get(91, 8));
        assertFalse(scaled.get(92, 8));
    }
}
