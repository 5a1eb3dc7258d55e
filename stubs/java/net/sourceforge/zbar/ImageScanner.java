// Stand-in for the ZBar Android binding (net.sourceforge.zbar): scans a Y800 frame, here with ZXing
// (MultiFormatReader over a PlanarYUVLuminanceSource); scanImage gives the number of codes found.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    // ZBar's density settings have no ZXing counterpart
    public void setConfig(int symbology, int config, int value) {
    }

    public int scanImage(Image image) {
        results = new SymbolSet();
        if (image.data == null || image.width <= 0 || image.height <= 0
                || image.data.length < image.width * image.height) {
            return 0;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    0, 0, image.width, image.height, false);
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            results.symbols.add(new Symbol(text));
        } catch (ReaderException e) {
            // nothing in this frame
        } finally {
            reader.reset();
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
