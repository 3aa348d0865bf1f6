/*
 * Tests the jME Image helpers in ImageUtils: splitting into tiles, cutting rectangles, flipping
 * rows, adding an alpha channel, scaling AWT images and bilinear scaling. The image helper builds
 * a source where each pixel's first two bytes are its own x and y, so any output pixel shows which
 * source pixel it came from. The pixel helper reads those bytes back from the first data buffer.
 */
package com.ralriren.utils;

import static org.junit.Assert.*;

import com.jme.image.Image;
import com.jme.util.geom.BufferUtils;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ImageUtilsTest
{
	/** An image whose pixel (x, y) holds the bytes x, y, 9 (and 255 alpha for RGBA8). */
	private static Image image(Image.Format format, int w, int h)
	{
		// Only RGBA8 gets four bytes per pixel; every other format, Luminance8 included, is filled
		// as three.
		int depth = format == Image.Format.RGBA8 ? 4 : 3;
		ByteBuffer data = BufferUtils.createByteBuffer(w * h * depth);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				data.put((byte) x).put((byte) y).put((byte) 9);
				if (depth == 4)
					data.put((byte) 255);
			}
		// Flipping sets the limit to the written size and the position to zero, so the Image reads
		// its data from the start.
		data.flip();
		return new Image(format, w, h, data);
	}

	/** The bytes of pixel (x, y) of img. */
	private static int[] pixel(Image img, int x, int y, int depth)
	{
		int[] res = new int[depth];
		for (int i = 0; i < depth; i++)
			res[i] = img.getData(0).get((y * img.getWidth() + x) * depth + i) & 0xff;
		return res;
	}

	@Test
	public void splitCropsOrRepeatsTheBorderTiles()
	{
		// 5x3 in 2x2 tiles: 3 columns and 2 rows, the last ones partly outside the source
		Image[] tiles = ImageUtils.split(image(Image.Format.RGB8, 5, 3), 2, 2, false);
		// 5 / 2 rounded up gives 3 columns and 3 / 2 rounded up gives 2 rows, so 6 tiles in
		// row-major order.
		assertEquals(6, tiles.length);
		// Tile 2 is the last column of the first row and covers only source x 4, so it is 1 wide.
		assertEquals(1, tiles[2].getWidth());
		assertEquals(2, tiles[2].getHeight());
		// Tile 5 covers only source pixel (4, 2), so it is 1x1.
		assertEquals(1, tiles[5].getWidth() * tiles[5].getHeight());
		// Tile 4 is row 1, column 1 and starts at source (2, 2).
		assertArrayEquals(new int[] { 2, 2, 9 }, pixel(tiles[4], 0, 0, 3));
		// Tile 1 starts at source (2, 0), so its pixel (1, 1) is source (3, 1).
		assertArrayEquals(new int[] { 3, 1, 9 }, pixel(tiles[1], 1, 1, 3));

		// With overflow every tile is 2x2, filled by repeating the last column and row
		tiles = ImageUtils.split(image(Image.Format.RGBA8, 5, 3), 2, 2, true);
		assertEquals(6, tiles.length);
		// With overflow, tile 5 keeps the full 2x2 size, and every pixel copies source (4, 2).
		assertEquals(4, tiles[5].getWidth() * tiles[5].getHeight());
		for (int i = 0; i < 4; i++)
			assertArrayEquals(new int[] { 4, 2, 9, 255 }, pixel(tiles[5], i % 2, i / 2, 4));
	}

	@Test
	public void extractRectangleCopiesTheInclusiveArea()
	{
		Image src = image(Image.Format.RGBA8, 4, 4);
		Image reuse = new Image();
		// Corners (1, 2) and (3, 3) are both inclusive, giving 3 columns by 2 rows, written into
		// the passed Image and returned.
		Image part = ImageUtils.extractRectangle(src, 1, 2, 3, 3, false, reuse);
		assertSame(reuse, part);
		assertEquals(Image.Format.RGBA8, part.getFormat());
		assertEquals(3, part.getWidth());
		assertEquals(2, part.getHeight());
		assertArrayEquals(new int[] { 1, 2, 9, 255 }, pixel(part, 0, 0, 4));
		// Part pixel (2, 1) maps to source (1 + 2, 2 + 1) = (3, 3).
		assertArrayEquals(new int[] { 3, 3, 9, 255 }, pixel(part, 2, 1, 4));

		// Only RGB8 and RGBA8 are supported
		assertNull(ImageUtils.extractRectangle(image(Image.Format.Luminance8, 4, 4), 0, 0, 1, 1, false));
	}

	@Test
	public void flipVerticallyReversesTheRows()
	{
		Image img = image(Image.Format.RGB8, 2, 3);
		ImageUtils.flipVertically(img);
		// Row 0 now holds old row 2, row 1 stays in the middle, and row 2 holds old row 0.
		assertArrayEquals(new int[] { 1, 2, 9 }, pixel(img, 1, 0, 3));
		assertArrayEquals(new int[] { 0, 1, 9 }, pixel(img, 0, 1, 3));
		assertArrayEquals(new int[] { 1, 0, 9 }, pixel(img, 1, 2, 3));
	}

	@Test
	public void composeImageTakesAlphaFromTheGrayImage()
	{
		// Gray samples 10, 20, 30 and 40 fill the pixels in row-major order.
		BufferedImage alpha = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < 4; i++)
			alpha.getRaster().setSample(i % 2, i / 2, 0, 10 * (i + 1));

		Image img = ImageUtils.composeImage(image(Image.Format.RGB8, 2, 2), alpha, false);
		assertEquals(Image.Format.RGBA8, img.getFormat());
		// Pixel (1, 0) is the second sample, so its alpha is 20, and the RGB8 input comes back as
		// RGBA8.
		assertArrayEquals(new int[] { 1, 0, 9, 20 }, pixel(img, 1, 0, 4));
		assertArrayEquals(new int[] { 0, 1, 9, 30 }, pixel(img, 0, 1, 4));

		// Upside down alpha rows
		img = ImageUtils.composeImage(image(Image.Format.RGB8, 2, 2), alpha, true);
		// With flipping, row 0 takes its alpha from gray row 1: pixel (1, 0) gets 40 and pixel (0,
		// 1) gets 10.
		assertArrayEquals(new int[] { 1, 0, 9, 40 }, pixel(img, 1, 0, 4));
		assertArrayEquals(new int[] { 0, 1, 9, 10 }, pixel(img, 0, 1, 4));
	}

	@Test
	public void composeImageTakesAlphaFromAPlainAWTImage()
	{
		// The same gray levels as the previous test, as opaque ARGB ints, so the same alpha values
		// are expected.
		int[] gray = { 0xff0a0a0a, 0xff141414, 0xff1e1e1e, 0xff282828 };
		// Offset 0 and scan width 2 lay the four ints out as a 2x2 image, row by row.
		java.awt.Image alpha = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(2, 2, gray, 0, 2));
		Image img = ImageUtils.composeImage(image(Image.Format.RGB8, 2, 2), alpha, false);
		assertArrayEquals(new int[] { 1, 0, 9, 20 }, pixel(img, 1, 0, 4));
		assertArrayEquals(new int[] { 0, 1, 9, 30 }, pixel(img, 0, 1, 4));
	}

	/**
	 * The timeout makes a scaling pass that never reaches its target fail instead of hanging.
	 */
	@Test(timeout = 10000)
	public void getScaledInstanceInHighQualityAlsoGrows()
	{
		// Width grows from 2 to 6 while height shrinks from 4 to 2, in one high-quality call.
		BufferedImage img = new ImageUtils().getScaledInstance(new BufferedImage(2, 4, BufferedImage.TYPE_INT_RGB), 6, 2,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
		assertEquals(6, img.getWidth());
		assertEquals(2, img.getHeight());
	}

	@Test
	public void scaleImageInterpolatesBilinearly()
	{
		Image img = image(Image.Format.RGB8, 2, 2);
		// Red of pixel (0, 0) is set to 100, and pixel (1, 0) keeps red 1 from its x.
		img.getData(0).put(0, (byte) 100); // pixel (0, 0) red 100, pixel (1, 0) red 1
		ImageUtils.scaleImage(img, 2f);
		assertEquals(4, img.getWidth());
		assertEquals(4, img.getHeight());
		// Column 1 samples source x 0.5, row 1 samples source y 0.5; the last column and row
		// clamp onto the source's last pixel
		assertArrayEquals(new int[] { 100, 0, 9 }, pixel(img, 0, 0, 3));
		// Halfway between red 100 and red 1 is 50.5, stored as 50.
		assertArrayEquals(new int[] { 50, 0, 9 }, pixel(img, 1, 0, 3));
		// The average of reds 100, 1, 0 and 1 is 25.5, stored as 25; green averages 0 and 1 to
		// 0.5, stored as 0.
		assertArrayEquals(new int[] { 25, 0, 9 }, pixel(img, 1, 1, 3));
		// Clamped onto source (1, 1), so the bytes are 1, 1, 9.
		assertArrayEquals(new int[] { 1, 1, 9 }, pixel(img, 3, 3, 3));
	}
}
