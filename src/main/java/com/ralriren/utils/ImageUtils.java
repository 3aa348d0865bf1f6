/*
 * Pixel-level helpers for jME Image objects whose ByteBuffer holds RGB888 or RGBA8888 bytes. split
 * cuts an image into a grid of tiles by calling extractRectangle for each tile. flipVertically and
 * scaleImage replace an image's data in place, and composeImage adds one alpha byte per pixel
 * taken from an AWT image. The loadTexture overloads pass an image to TextureManager. Scaling
 * samples through getPixelBilinear, which shares the static interPixels scratch array and converts
 * with unsignedByteToInt and floatToUnsignedByte. Most methods move the position of the image's
 * own data buffer, so callers should not rely on it afterwards.
 */
package com.ralriren.utils;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.util.TextureKey;
import com.jme.util.TextureManager;
import com.jme.util.geom.BufferUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.Util;
import org.lwjgl.util.glu.MipMap;

public class ImageUtils {

    /**
     * Splits an image to multiple images, each having the same width and height
     * except when the image is of uneven dimension.
     * @param image The source image, must be RGB888 or RGBA8888.
     * @param tileWidth the requested tile width.
     * @param tileHeight the requested tile height.
     * @param allowOverflow If true, tiles that go outside the source image keep the full
     * tile size and the outside part is filled by duplicating the border pixels.
     * If false, such tiles are cropped to the source image.
     * @return an array of images, row by row
     */
    public static Image[] split(Image image, int tileWidth, int tileHeight, boolean allowOverflow) {
        return split(image, tileWidth, tileHeight, allowOverflow, null);
    }

    /**
     * Splits an image to multiple images, each having the same width and height
     * except when the image is of uneven dimension.
     * @param image The source image, must be RGB888 or RGBA8888.
     * @param tileWidth the requested tile width.
     * @param tileHeight the requested tile height.
     * @param allowOverflow If true, tiles that go outside the source image keep the full
     * tile size and the outside part is filled by duplicating the border pixels.
     * If false, such tiles are cropped to the source image.
     * @param images Reuse previous tiles.  The array itself is only reused if its size is
     * identical to the requested one, otherwise its tiles are copied to a new array.
     * @return an array of images, row by row
     */
    public static Image[] split(Image image, int tileWidth, int tileHeight, boolean allowOverflow, Image[] images) {
        // Number of horizontal tiles
        int horzTiles = image.getWidth() / tileWidth;
        // Number of vertical tiles
        int vertTiles = image.getHeight() / tileHeight;

        // If the image sizes aren't multiples of the tile sizes, add
        // another column and/or row of tiles
        if( (image.getWidth() % tileWidth) != 0 ) { // Horizontal stubs
            // Example: a 100x70 image with 32x32 tiles gives 100/32 = 3 columns plus one for the 4
            // leftover pixels, and 70/32 = 2 rows plus one for the 6 leftover, so 4x3 = 12 tiles.
            horzTiles++;
        }
        if( (image.getHeight() % tileHeight) != 0 ) { // Vertical stubs
            vertTiles++;
        }

        Image[] res;

        // Put the images right in the given buffer?
        if(images != null && images.length == horzTiles*vertTiles) {
            // When the count matches, the caller's array is filled in place and each old tile is
            // handed to extractRectangle to be overwritten, so existing references to a tile see
            // the new pixels.
            res = images;
        }
        else {
            // Allocate a new buffer
            res = new Image[horzTiles*vertTiles];
            // Put previously acquired tiles to the new buffer
            if(images != null) {
                // When the count differs, old tiles keep their index even if the grid shape
                // changed; the remaining slots start null and receive fresh images.
                for (int i = 0; i < Math.min(images.length, horzTiles*vertTiles); i++) {
                    res[i] = images[i];
                }
            }
        }

        // Rows are visited bottom to top, but the index y*horzTiles + x still stores tiles row by
        // row from the top, so the loop order does not change the result.
        for(int y = vertTiles-1; y>=0; y--) {
            for(int x=0; x<horzTiles; x++) {
                int resIdx = y*horzTiles + x; // Index of result image
                // Bounds are inclusive. In the 100x70 example tile (3,2) asks for x 96..127 and y
                // 64..95, which extractRectangle clips to 96..99 and 64..69 unless allowOverflow
                // is set.
                res[resIdx] = extractRectangle(image, x*tileWidth, y*tileHeight, (x+1)*tileWidth-1, (y+1)*tileHeight-1, allowOverflow, res[resIdx]);
            }
        }

        return res;
    }

    /**
     * Returns the RGB888 or RGBA8888 sub image in a newly allocated image defined by the
     * inclusive boundary (x0, y0) to (x1, y1).
     * If allowOverflow is true and the boundary falls partly outside the source image,
     * this method will duplicate the nearest borders.
     * If allowOverflow is false the lower right corner is clipped to the source image.
     *
     * @param image The RGB888 or RGBA8888 source image.
     * @param x0 The upper left x coordinate in the source image.
     * @param y0 The upper left y coordinate in the source image.
     * @param x1 The lower right x coordinate in the source image (inclusive)
     * @param y1 The lower right y coordinate in the source image (inclusive)
     * @param allowOverflow true to keep the requested size even outside the source image.
     * @return The extracted image, or null if the source image has an unsupported type.
     */
    public static Image extractRectangle(Image image, int x0, int y0, int x1, int y1, boolean allowOverflow) {
        return extractRectangle(image, x0, y0, x1, y1, allowOverflow, null);
    }

    /**
     * Returns the RGB888 or RGBA8888 sub image defined by the
     * inclusive boundary (x0, y0) to (x1, y1).
     * If allowOverflow is true and the boundary falls partly outside the source image,
     * this method will duplicate the nearest borders.
     * If allowOverflow is false the lower right corner is clipped to the source image.
     *
     * @param image The RGB888 or RGBA8888 source image.
     * @param x0 The upper left x coordinate in the source image.
     * @param y0 The upper left y coordinate in the source image.
     * @param x1 The lower right x coordinate in the source image (inclusive)
     * @param y1 The lower right y coordinate in the source image (inclusive)
     * @param allowOverflow true to keep the requested size even outside the source image.
     * @param result If this is non-null this image will be used for returning the result and no new image will be allocated.
     * @return The extracted image, or null if the source image has an unsupported type.
     */
    public static Image extractRectangle(Image image, int x0, int y0, int x1, int y1, boolean allowOverflow, Image result) {
        int depth;
        // depth is the byte count per pixel and sets the stride for every offset below.
        if(image.getFormat() == Image.Format.RGBA8) {
            depth = 4;
        }
        else if(image.getFormat() == Image.Format.RGB8) {
            depth = 3;
        }
        else { // Currently only RGBA8888 and RGB888 is supported
            Logger.getLogger(ImageUtils.class.getName()).severe("Not a RGBA8888 or RGB888 image");
            // Returns before touching result, so a reused tile keeps its old contents.
            return null;
        }

        if(!allowOverflow){
            // Only the lower right corner is clamped; x0 and y0 are used as given, so they must
            // already lie inside the image.
            if(x1 >= image.getWidth()) x1 = image.getWidth()-1;
            if(y1 >= image.getHeight()) y1 = image.getHeight()-1;
        }

        // Inclusive bounds: x0 = 96 and x1 = 99 give a width of 4.
        int width = x1-x0+1;
        int height = y1-y0+1;
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();

        ByteBuffer data = null;
        Image img = null;

        if(result != null) {
            img = result;
        }
        else {
            img = new Image();
        }
        // BufferUtils is given the result image's current data and the needed size of
        // width*height*depth bytes; the returned buffer is cleared and filled from position 0.
        data = BufferUtils.createByteBuffer(img.getData(0), width*height*depth);
        data.clear();
        img.setFormat(image.getFormat());
        img.setWidth(width);
        img.setHeight(height);

        ByteBuffer buffer = image.getData(0);
        // The reads below move the source buffer's position, and it is not restored afterwards.
        buffer.rewind();

        // Holds one output row and is reused for every row, so rows below the source are written
        // from whatever it last held.
        byte[] row = new byte[width*depth];

        // Rows below the source image repeat the last row read
        for(int y=y0,r=0; y<=y1; y++,r++) {
            if(sourceHeight > y) {
                // Byte offset of pixel (x0, y) in the row-major source. For a 100-wide RGBA image,
                // pixel (96, 64) starts at (64*100 + 96)*4 = 25984.
                buffer.position((y*sourceWidth + x0)*depth);
                if(sourceWidth > x1) { // OK, just get the data
                    buffer.get(row, 0, width*depth);
                }
                else { // Partly copy and partly duplicate edge?
                    // Copies the part inside the image, then fills the rest byte by byte from one
                    // pixel earlier, which repeats the last real pixel. With RGBA, x0 = 96 and
                    // source width 100, 16 bytes are read and bytes 16..127 copy bytes 12..123 in
                    // turn.
                    buffer.get(row, 0, (sourceWidth-x0)*depth);
                    for( int b=((sourceWidth-x0)*depth); b<(width*depth); b++ ) {
                        // Reached only when no source pixel was read, that is when x0 equals the
                        // source width. The first pixel becomes all 0xff bytes and the rest repeat
                        // it.
                        if( b < depth ) // fill with white
                            row[b] = (byte) 0xff;
                        else // Duplicate the last read pixel
                            row[b] = row[b-depth];
                    }
                }
            }
            // Written even when y is past the source height, which is how the last row read gets
            // repeated.
            data.put(row, 0, width*depth);
        }
        // Sets the limit to the bytes written, so the data covers exactly width*height*depth bytes
        // from position 0.
        data.flip();
        img.setData(data);

        return img;
    }

    /**
     * Flips an image upside down.
     * @param img The image to be flipped
     */
    public static void flipVertically(Image img) {
        ByteBuffer buffer1 = img.getData(0);
        ByteBuffer buffer2 = BufferUtils.createByteBuffer(buffer1.capacity());
        // Bytes per row are derived from the capacity, which expects the buffer to hold exactly
        // height equal rows. A 4-row image with a 64-byte buffer gives 16-byte lines.
        byte[] line = new byte[buffer1.capacity()/img.getHeight()];

        buffer1.rewind();
        buffer2.clear();

        for(int y=0; y<img.getHeight(); y++) {
            // Stops copying once fewer than a whole row of bytes remain; the rows not reached stay
            // as allocated in the new buffer.
            if(buffer1.remaining() >= line.length) { // Check against over read/write
                buffer1.get(line);
                // Row y goes to row height-1-y: in the 4-row example row 0 lands at byte 48 and
                // row 3 at byte 0.
                buffer2.position((img.getHeight()-1-y)*line.length);
                buffer2.put(line);
            }
        }

        // The image gets the new buffer, which is not rewound; the old buffer is left as it was.
        img.setData(buffer2);
        buffer2 = null;
    }

    /**
     * Loads an image to a texture.
     * @param image The image to load
     * @param format The format to store the image in
     * @param filter The texture filter
     * @param scale The scale of the image
     * @param usemips The image type passed on to the texture key
     * @param flip Flip the image or not
     * @return A texture object containing the image data
     */
    public static Texture loadTexture(Image image, int format, int filter, float scale, int usemips, boolean flip) {
        // The key has no location; usemips -1 lets it guess the format, any other value guesses
        // it without compression.
        TextureKey tkey = new TextureKey(null, flip, usemips == -1 ? Image.Format.Guess : Image.Format.GuessNoCompression);
        if(image != null) {
            // Use the image's hash code to identify the texture
            tkey.setFileType("" + image.hashCode());
        }

        // TextureManager receives the in-memory image directly, with the key as its identity.
        return TextureManager.loadTexture(null, tkey, image, Texture.MinificationFilter.values()[MIN_FILTERS[format]], filter == 0 ? Texture.MagnificationFilter.NearestNeighbor : Texture.MagnificationFilter.Bilinear, scale);
    }

    /**
     * Loads an image to a texture.
     * @param image The image to load
     * @param format The format to store the image in
     * @param filter The texture filter
     * @param flip Flip the image or not
     * @return A texture object containing the image data
     */
    public static Texture loadTexture(Image image, int format, int filter, boolean flip) {
        if(flip) { // Flip upside down?
            // The flip rewrites the caller's image data in place before loading, and flip is also
            // passed on into the texture key.
            ImageUtils.flipVertically(image);
        }

        // usemips becomes -1 when TextureManager.COMPRESS_BY_DEFAULT is set and -2 otherwise, and
        // scale is 1.
        return loadTexture(image, format, filter, 1.0f, TextureManager.COMPRESS_BY_DEFAULT?-1:-2, flip);
    }

    /**
     * Loads an image to a texture.
     * @param image The image to load
     * @param format The format to store the image in
     * @param filter The texture filter
     * @param scale The scale of the image
     * @param flip Flip the image or not
     * @return A texture object containing the image data
     */
    public static Texture loadTexture(Image image, int format, int filter, float scale, boolean flip) {
        // Unlike the four-argument overload, this one does not flip the pixels itself; flip only
        // goes into the key.
        return loadTexture(image, format, filter, scale, TextureManager.COMPRESS_BY_DEFAULT?-1:-2, flip);
    }

    /**
     * Returns an RGBA8888 image made of the RGB bytes of the jME image and
     * one byte per pixel of the Java Language Image as alpha.
     * @param jMEImg The image to put the alpha channel into.
     * @param jlAlpha The image in which to take the alpha channel from.
     * @param flipY true to read the alpha rows upside down.
     * @return RGBA8888 image in newly allocated image data.
     * Returns the original image if the buffered image can't be created.
     */
    public static Image composeImage(Image jMEImg, java.awt.Image jlAlpha, boolean flipY) {
        final java.awt.Image jlImgIn = jlAlpha;

        BufferedImage jlImg = null;

        // The alpha image's size must match the jME image, since alpha bytes are looked up using
        // the jME width.
        if(jlImgIn instanceof BufferedImage) { // Just use directly
            jlImg = (BufferedImage) jlImgIn;
        }
        else {
            // Create an image with the exact size of the jME image
            try {
                // Otherwise a TYPE_BYTE_GRAY image of the jME image's size, one byte per pixel, is
                // created, the alpha image is drawn into it, and its raster is what gets read.
                jlImg = new BufferedImage(jMEImg.getWidth(), jMEImg.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                jlImg.getGraphics().drawImage(jlImgIn, 0, 0, null);
            }
            catch(IllegalArgumentException e) {
                Logger.getLogger(ImageUtils.class.getName()).warning("Problem creating buffered Image: " + e.getMessage());
                // A width or height of zero or less makes the constructor throw; the input image
                // is then returned unchanged.
                return jMEImg;
            }
        }

        // The cast needs a raster whose transfer type is byte with one element per pixel, as
        // TYPE_BYTE_GRAY has. The array holds the rows from top to bottom.
        final byte[] alphaImg = (byte[]) jlImg.getRaster().getDataElements(0, 0, jlImg.getWidth(), jlImg.getHeight(), null);

        ByteBuffer buffer1 = jMEImg.getData(0);
        // The output always has four bytes per pixel, whatever the input type.
        ByteBuffer buffer2 = BufferUtils.createByteBuffer(jMEImg.getWidth() * jMEImg.getHeight() * 4);

        buffer1.rewind();
        buffer2.clear();

        for(int i = 0; i < jMEImg.getWidth()*jMEImg.getHeight(); i++) {
            // Exactly three bytes are read per pixel, so the input must be RGB888 for the pixels
            // to stay aligned.
            buffer2.put(buffer1.get()). // R
            put(buffer1.get()). // G
            put(buffer1.get()); // B

            // Get the alpha data from here instead
            int y = i/jMEImg.getWidth(); // Row
            int alphaY = jMEImg.getHeight()-y-1; // Row upside down in the alpha
            int x = i%jMEImg.getWidth(); // Col
            int alphaX = x;
            // Without flipY, pixel i takes alpha byte i. With flipY the row is mirrored: in a 4x3
            // image, i = 1 is row 0, column 1, and reads alpha index 2*4 + 1 = 9.
            int alphaArrayIndex = i;
            if(flipY) {
                alphaArrayIndex = (alphaY)*jMEImg.getWidth()+alphaX;
            }
            buffer2.put(alphaImg[alphaArrayIndex]); // A
        }

        // A new Image is returned. jMEImg keeps its own buffer, but that buffer's position is left
        // after the last byte read.
        Image img = new Image();
        img.setFormat(Image.Format.RGBA8);
        img.setWidth(jMEImg.getWidth());
        img.setHeight(jMEImg.getHeight());
        img.setData(buffer2);

        return img;
    }
    
    /**
     * Scales an image up or down using GLU.
     * @param img The image to scale.
     * @param factor The factor to scale the image by
     * @param depth The image depth, in bytes, may be 3 or 4.
     */
    public static void gluScaleImage(Image img, float factor, int depth) {
        // The GL pixel format follows the image format: RGB for RGB8 and RGB_TO_DXT1, luminance-alpha
        // for Luminance8Alpha8, RGBA for everything else.
        int ivformat = img.getFormat() == Image.Format.RGB8 || img.getFormat() == Image.Format.RGB_TO_DXT1 ? GL11.GL_RGB : img.getFormat() == Image.Format.Luminance8Alpha8 ? GL11.GL_LUMINANCE_ALPHA : GL11.GL_RGBA;
        int ivtype = GL11.GL_UNSIGNED_BYTE;

        // The casts truncate: a 255x128 image at factor 0.5 becomes 127x64.
        int newWidth = (int) (img.getWidth()*factor);
        int newHeight = (int) (img.getHeight()*factor);

        // Sized with four extra pixels per row beyond newWidth*newHeight*depth. depth only affects
        // this size; the format comes from the image type.
        ByteBuffer newData = BufferUtils.createByteBuffer((newWidth+4)*newHeight*depth);

        // A non-zero GLU return leads to checkGLError, which throws if OpenGL reports an error.
        // Otherwise the method continues and installs newData.
        if(MipMap.gluScaleImage(ivformat, img.getWidth(), img.getHeight(), ivtype, img.getData(0), newWidth, newHeight, ivtype, newData) != 0) {
            Util.checkGLError(); // Something's wrong :)
        }

        Logger.getLogger(ImageUtils.class.getName()).info("Resized image from " + img.getWidth() + "x" + img.getHeight() + " to " + newWidth + "x" + newHeight);

        // Width, height and data are replaced in place; the type stays the same.
        img.setWidth(newWidth);
        img.setHeight(newHeight);
        img.setData(newData);
    }
    
    /**
     * Scales an RGB888 or RGBA8888 image up or down using bilinear interpolation.
     * @param img The image to scale.
     * @param scale The factor to scale the image by
     */
    public static void scaleImage(Image img, float scale) {
        // Each output pixel samples the source at its coordinates divided by scale: at scale 2,
        // output column 5 samples source column 2.5.
        float xStep = 1.0f/scale;
        float yStep = 1.0f/scale;

        int byteCount = 4;
        // Any type other than RGB888 is treated as four bytes per pixel.
        if(img.getFormat() == Image.Format.RGB8) {
            byteCount = 3;
        }

        // Holds one interpolated pixel and is reused across the loop; its length tells
        // getPixelBilinear how many bytes to blend.
        byte[] resultingRow = new byte[byteCount];
        
        // Truncated: a width of 10 at scale 0.75 becomes 7.
        int newWidth = (int) (img.getWidth()*scale);
        int newHeight = (int) (img.getHeight()*scale);
        
        ByteBuffer newData = BufferUtils.createByteBuffer(newWidth*newHeight*byteCount);
        
        for(int y=0; y < newHeight; y++) {
            int yi = y*newWidth;
            float sampleRow = y*yStep;
            for(int x=0; x < newWidth; x++) {
                float sampleCol = x*xStep;
                getPixelBilinear(img, sampleCol, sampleRow, resultingRow);
                // Positioned explicitly for each pixel; yi is the start of the output row, counted
                // in pixels.
                newData.position(yi*byteCount + x*byteCount);
                newData.put(resultingRow);
            }
        }

        // The source data is read throughout the loop, so the new data and size are set only after
        // it finishes.
        img.setData(newData);
        img.setHeight(newHeight);
        img.setWidth(newWidth);
    }
    
    /**
     * Helper array to store the 4 interpolating pixels instead of
     * continuously allocate and deallocate these.
     */
    private static byte[][] interPixels = new byte[4][4];
    
    /**
     * Reads the pixel at the truncated coordinates into res, using res.length as bytes per pixel,
     * and leaves the data buffer's position after that pixel.
     */
    private static final void getPixelNearest(Image img, float lx, float ly, byte[] res) {
        int numBytes = res.length;
        int xBase = (int)lx;
        int yBase = (int)ly;
        int offset = img.getWidth()*yBase + xBase;
        img.getData(0).position(offset*numBytes);
        img.getData(0).get(res);
    }
    
    /**
     * Samples a pixel at image space coordinates (lx, ly) using bilinear interpolation.
     * @param img The image which to sample the pixel from.
     * @param lx The horizontal coordinate
     * @param ly The vertical coordinate
     * @param res Receives the interpolated pixel bytes
     */
    private static final void getPixelBilinear(Image img, float lx, float ly, byte[] res) {
        int numBytes = res.length;
        
        // Sample these floats to integers fulfilling x,y <= lx,ly
        int x[] = { (int)lx, ((int)lx)+1 };
        // Truncation matches floor only for non-negative coordinates, which scaleImage supplies
        // when scale is positive.
        int y[] = { (int)ly, ((int)ly)+1 };
        
        // Clip to image bounds
        x[1] = Math.min(x[1], img.getWidth()-1);
        // At the last column or row the second neighbour is clamped onto the first, so the blend
        // uses the edge pixel twice instead of reading past the image.
        y[1] = Math.min(y[1], img.getHeight()-1);
        
        int yW0 = y[0]*img.getWidth();
        int yW1 = y[1]*img.getWidth();
                
        // interPixels rows 0 and 1 hold the upper pair (row y[0]) and rows 2 and 3 the lower pair.
        // Each read moves the position of the image's data buffer.
        img.getData(0).position((yW0 + x[0])*numBytes);
        img.getData(0).get(interPixels[0], 0, numBytes);
        img.getData(0).position((yW0 + x[1])*numBytes);
        img.getData(0).get(interPixels[1], 0, numBytes);
        img.getData(0).position((yW1 + x[0])*numBytes);
        img.getData(0).get(interPixels[2], 0, numBytes);
        img.getData(0).position((yW1 + x[1])*numBytes);
        img.getData(0).get(interPixels[3], 0, numBytes);
        
        // vFrac is the horizontal fraction and hFrac the vertical one. For (2.25, 0.5), vFrac is
        // 0.25 and hFrac is 0.5.
        float vFrac = lx-x[0];
        float hFrac = ly-y[0];
        float vRatio = (1-vFrac);
        float hRatio = (1-hFrac);
        
        for(int i = 0; i < numBytes; i++) {
            // Convert to pixel intensity
            float N_s = unsignedByteToInt(interPixels[2][i])*vRatio + 
                        unsignedByteToInt(interPixels[3][i])*vFrac;
            float N_n = unsignedByteToInt(interPixels[0][i])*vRatio + 
                        unsignedByteToInt(interPixels[1][i])*vFrac;
            
            // Each channel is first blended across x in both rows, then across y. With the example
            // weights the upper value is 0.75*p0 + 0.25*p1, and the result takes half of each
            // row's value.
            float N = N_s*hFrac + N_n*hRatio;
            
            // Blending values in 0..255 stays in 0..255, the range floatToUnsignedByte maps back
            // into a byte.
            res[i] = floatToUnsignedByte(N);
        }
    }
    
    /** 1.0 Texture.MM_* (0..6) -> ordinal of 2.0 Texture.MinificationFilter. */
    private static final int[] MIN_FILTERS = { 0, 0, 1, 2, 4, 3, 5 };

    /**
     * Scales with AWT drawing, using hint as the interpolation rendering hint. The result is
     * TYPE_INT_RGB for opaque sources and TYPE_INT_ARGB otherwise, so the source's image type is
     * not kept.
     */
    public BufferedImage getScaledInstance(BufferedImage image, int targetWidth, int targetHeight, Object hint, boolean highQuality) {
        int imageType = (image.getTransparency() == Transparency.OPAQUE) ?
        BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage ret = image;
        BufferedImage scratchImage = null;
        Graphics2D scratchImageGr = null;
        int targetWidthSteps, targetHeightSteps;
        // With highQuality each pass halves the remaining size, clamped to the target. Scaling
        // 1000x800 to 300x300 runs 500x400, then 300x300 because 250 and 200 are clamped up to
        // 300. A size that grows goes to its target in the first pass.
        if (highQuality) { // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            targetWidthSteps = Math.max(image.getWidth(), targetWidth);
            targetHeightSteps = Math.max(image.getHeight(), targetHeight);
        } else { // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            targetWidthSteps = targetWidth;
            targetHeightSteps = targetHeight;
        }
        // Without highQuality the step sizes already equal the target, so the body runs once.
        do {
            if (highQuality && targetWidthSteps > targetWidth) {
                targetWidthSteps /= 2;
                if (targetWidthSteps < targetWidth) {
                    targetWidthSteps = targetWidth;
                }
            }
            if (highQuality && targetHeightSteps > targetHeight) {
                targetHeightSteps /= 2;
                if (targetHeightSteps < targetHeight) {
                    targetHeightSteps = targetHeight;
                }
            }
            // Allocate a new working image and scale into it
            scratchImage = new BufferedImage(targetWidthSteps, targetHeightSteps, imageType);
            scratchImageGr = scratchImage.createGraphics();
            scratchImageGr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            // Each pass draws from the previous pass's result, not from the original image.
            scratchImageGr.drawImage(ret, 0, 0, targetWidthSteps, targetHeightSteps, null);
            // A new scratch image and graphics context are made every pass, so each context is
            // disposed before the next.
            scratchImageGr.dispose();
            ret = scratchImage;
        } while (targetWidthSteps != targetWidth || targetHeightSteps != targetHeight);
        return ret;
    }
    
    /**
     * Returns a byte as a positive int.
     * @param b The byte
     * @return The byte as a positive int
     */
    public static int unsignedByteToInt(byte b) {
        // The mask drops the sign extension: byte -1 becomes 255.
        return (int) b & 0xFF;
    }
    
    /**
     * Converts a signed <code>int</code> to an <code>unsigned byte</code> representation in
     * <code>byte</code> format.  To prevent over/underflow the <code>int</code> should be in
     * between <code>-128</code> and <code>255</code>.
     * @param i The <code>int</code> to convert.
     * @return An <code>unsigned byte</code> in <code>byte</code> format.
     */
    public static byte intToUnsignedByte(int i) {
        // Values from -128 to 127 pass straight through. 200 becomes (byte)(200 - 256) = -56,
        // whose bit pattern reads as 200 unsigned.
        if(i < 128) {
            return (byte) i;
        }
        else {
            return (byte) (i-256);
        }
    }
    
    /**
     * Converts a <code>float</code> to an <code>unsigned byte</code> representation in
     * <code>byte</code> format.  To prevent over/underflow the <code>float</code> should be in
     * between <code>-128.0f</code> and <code>255.0f</code>.  The float is simply casted to
     * an <code>int</code>.
     * @param f The <code>float</code> to convert.
     * @return An <code>unsigned byte</code> in <code>byte</code> format.
     * @see #intToUnsignedByte(int)
     * @see #unsignedByteToInt(byte)
     */
    public static byte floatToUnsignedByte(float f) {
        // Casting truncates toward zero: 100.7 gives 100, but 200.7 gives (byte)(-55.3) = -55,
        // which reads as 201 unsigned, so values of 128 and up round up instead.
        if(f < 128) {
            return (byte) f;
        }
        else {
            return (byte) (f-256);
        }
    }
    
    /**
     * Returns the next power of two of a positive int.
     * @param i The int to check
     * @return The next power of two (can be itself if it was a power of two).
     * If <code>i</code> is zero, negative or above 65536, zero will be returned
     */
    public static int getNextPowerOfTwo(int i) {
        // Examples: 100 returns 128, 1024 returns itself, and 65537 falls through to the zero
        // sentinel.
        if(i <= 0) {
            return 0;
        }
        else if(i <= 1) {
            return 1;
        }
        else if(i <= 2) {
            return 2;
        }
        else if(i <= 4) {
            return 4;
        }
        else if(i <= 8) {
            return 8;
        }
        else if(i <= 16) {
            return 16;
        }
        else if(i <= 32) {
            return 32;
        }
        else if(i <= 64) {
            return 64;
        }
        else if(i <= 128) {
            return 128;
        }
        else if(i <= 256) {
            return 256;
        }
        else if(i <= 512) {
            return 512;
        }
        else if(i <= 1024) {
            return 1024;
        }
        else if(i <= 2048) {
            return 2048;
        }
        else if(i <= 4096) {
            return 4096;
        }
        else if(i <= 8192) {
            return 8192;
        }
        else if(i <= 16384) {
            return 16384;
        }
        else if(i <= 32768) {
            return 32768;
        }
        else if(i <= 65536) {
            return 65536;
        }
        else {
            // Couldn't find the power of two, return zero as sentinel
            return 0;
        }
    }
}
