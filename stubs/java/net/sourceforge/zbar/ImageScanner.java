// Stand-in for ZBar's ImageScanner (not available here: the real one is a JNI library). scanImage hands
// the Y800 (8-bit grey) frame to ZXing, limited to the symbologies ZBar reads, and keeps what it decodes.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private static final Map<BarcodeFormat, Integer> ZBAR_TYPES = new EnumMap<>(BarcodeFormat.class);

    static {
        ZBAR_TYPES.put(BarcodeFormat.EAN_8, Symbol.EAN8);
        ZBAR_TYPES.put(BarcodeFormat.UPC_E, Symbol.UPCE);
        ZBAR_TYPES.put(BarcodeFormat.UPC_A, Symbol.UPCA);
        ZBAR_TYPES.put(BarcodeFormat.EAN_13, Symbol.EAN13);
        ZBAR_TYPES.put(BarcodeFormat.ITF, Symbol.I25);
        ZBAR_TYPES.put(BarcodeFormat.RSS_14, Symbol.DATABAR);
        ZBAR_TYPES.put(BarcodeFormat.RSS_EXPANDED, Symbol.DATABAR_EXP);
        ZBAR_TYPES.put(BarcodeFormat.CODABAR, Symbol.CODABAR);
        ZBAR_TYPES.put(BarcodeFormat.CODE_39, Symbol.CODE39);
        ZBAR_TYPES.put(BarcodeFormat.PDF_417, Symbol.PDF417);
        ZBAR_TYPES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
        ZBAR_TYPES.put(BarcodeFormat.CODE_93, Symbol.CODE93);
        ZBAR_TYPES.put(BarcodeFormat.CODE_128, Symbol.CODE128);
    }

    // (symbology << 16 | config) -> value; symbology 0 means all of them. Kept only: ZXing picks its
    // own scan lines, so the densities do not apply.
    private final Map<Integer, Integer> config = new HashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(ZBAR_TYPES.keySet()));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setConfig(int symbology, int config, int value) {
        this.config.put(symbology << 16 | config, value);
    }

    /** Returns the number of symbols found, 0 for none, or -1 when the image cannot be scanned. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        results = new SymbolSet(found);
        if (image.data == null || !("Y800".equals(image.format) || "GREY".equals(image.format))
                || image.width <= 0 || image.height <= 0 || image.data.length < image.width * image.height) {
            return -1;
        }
        // The grey plane is the first width*height bytes (a camera's NV21 frame starts with it too).
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            found.add(new Symbol(ZBAR_TYPES.get(result.getBarcodeFormat()), result.getText()));
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
