/*
 * Static helpers that make Android bitmaps for printing: one renders a ZXing-encoded barcode as
 * black and white pixels, and the others decode an image file and stretch it to a bounded size.
 * loadScaled chains loadFile and then scale, so a missing file yields null, and otherwise the
 * decoded bitmap is resized and the intermediate one is recycled. No state is kept between calls.
 */
package printer.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeBitmaps {
    
    /**
     * Encodes contents with a UTF-8 character-set hint and passes w and h to the writer as the
     * requested size, but the bitmap takes its size from the returned matrix. Encoding failures
     * surface as WriterException.
     */
    public static Bitmap encode(String contents, BarcodeFormat format, int w, int h) throws WriterException {
        
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, format,w,h, hints);
        
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    // Pixels are stored row by row. Entries where get(x, y) is true become opaque
                    // black, and the rest opaque white.
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    
        return bitmap;
    }
    
    /**
     * The target size defaults to 384 by 128. Integer "width" and "height" entries in options
     * override it, and any value above the default or not positive falls back to it. For example,
     * width 500 and height 64 give a 384 by 64 result.
     */
    public static Bitmap loadScaled(String path, Map<String, Object> options){
        int inWidth;
        int outWidth=384;
        int outHeight=128;
        
        if(options!=null){
            if(options.containsKey("width"))
                outWidth=(Integer)options.get("width");
            
            if(options.containsKey("height"))
                outHeight=(Integer)options.get("height");
        }
        
        if(outWidth > 384 || outWidth<=0)
            inWidth = 384;
        else
            inWidth = outWidth;
        
        if(outHeight > 128 || outHeight<=0)
            outHeight = 128;
        
        Bitmap img = BarcodeBitmaps.loadFile(path);
        if (img != null) {
            return BarcodeBitmaps.scale(img,inWidth,outHeight);
        } else {
            return null;
        }
    }
    
    /**
     * Returns null when no file exists at path. A file that exists but cannot be decoded still
     * goes to BitmapFactory, which then returns null.
     */
    public static Bitmap loadFile(String path) {
        File outputFile = new File(path);
        if (outputFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
        } else {
            return null;
        }
    }
    
    public static Bitmap scale(Bitmap deBitmap,int width, int height){
        int imgWidth;
        int imgHeight;
        
        imgWidth = deBitmap.getWidth();
        imgHeight = deBitmap.getHeight();
        
        // Width and height are scaled independently, so the aspect ratio is not kept. A 768 by 512
        // image sent to 384 by 128 gets factors 0.5 and 0.25.
        float scaleWidth = Math.abs((float)width / (float)imgWidth);
        float scaleHeight = Math.abs((float)height / (float)imgHeight);
        
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth , scaleHeight);
        Bitmap outImg = Bitmap.createBitmap(deBitmap, 0, 0,imgWidth,imgHeight,matrix,false);
        
        // The input bitmap is recycled here, so callers must not use it after this call. At the
        // same size createBitmap hands back the input itself, which is then kept.
        if(outImg != deBitmap && !deBitmap.isRecycled())
            deBitmap.recycle();
        return outImg;
    }
    
}
