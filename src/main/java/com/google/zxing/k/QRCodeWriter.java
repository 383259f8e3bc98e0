/*
 * Encodes a string as a QR code and scales the result into a BitMatrix at least as large as
 * requested. The five-argument encode checks its input, reads the error-correction level and
 * margin from the hints, runs Encoder.encode, and passes the module grid to renderResult.
 * renderResult centers the grid and enlarges it by a whole-number factor. The four-argument
 * overload passes null hints, so level L and a margin of four modules apply.
 */
package com.google.zxing.k;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QRCodeWriter implements Writer {

  /**
   * Draws each dark module as a square of multiple by multiple pixels. The quiet zone only counts
   * toward the fit; the border itself comes from the padding. Example: a 21-module grid with
   * quietZone 4 and a 100x100 request gives an output of 100, multiple 100/29 = 3, and leftPadding
   * (100-63)/2 = 18.
   */
  private static BitMatrix renderResult(QRCode encodeResult, int width, int height, int quietZone) {
    ByteMatrix matrix = encodeResult.getMatrix();
    if (matrix == null) {
      throw new IllegalStateException();
    }
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    // A request smaller than the grid plus both margins, such as 0, is raised to that size, so
    // multiple is at least 1.
    int outputWidth = Math.max(width, matrixWidth + (quietZone << 1));
    int outputHeight = Math.max(height, matrixHeight + (quietZone << 1));
    int multiple = Math.min(outputWidth / (matrixWidth + (quietZone << 1)), outputHeight / (matrixHeight + (quietZone << 1)));

    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
        // Only cells equal to 1 are set; all other cells stay unset in the new matrix.
        if (matrix.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
          throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(
          String contents,
          BarcodeFormat format,
          int width,
          int height,
          Map<EncodeHintType, ?> hints) throws WriterException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    // Zero passes this check; renderResult then uses the minimum size of grid plus margins.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
              "Requested dimensions are too small: " + width + 'x' + height);
    }

    com.google.zxing.k.b.ErrorCorrectionLevel errorCorrectionLevel = com.google.zxing.k.b.ErrorCorrectionLevel.L;
    int quietZone = 4;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The hint's string form must exactly match a constant name of this enum, or valueOf
        // throws IllegalArgumentException.
        errorCorrectionLevel = com.google.zxing.k.b.ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // A hint whose toString is not an integer makes parseInt throw NumberFormatException.
        quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
    }

    // The level crosses between the two enum types through its bits value, and the full hints map
    // also reaches the encoder.
    QRCode code = Encoder.encode(contents, ErrorCorrectionLevel.forBits(errorCorrectionLevel.getBits()), hints);
    return renderResult(code, width, height, quietZone);
  }

}
