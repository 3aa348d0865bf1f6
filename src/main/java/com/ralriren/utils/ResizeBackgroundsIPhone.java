/*
 * Batch-resizes the layer images named in the parallax XML definitions by running ImageMagick's
 * convert as external processes. main parses every XML file with the inner SAX handler, which
 * collects each LAYER's image name into a list. For each image it scales from originalHeight to
 * every entry of wantedHeights into newPath, then post-processes according to wantedSuffix. Each
 * command is printed and waited for before the next one starts, because every later step reads the
 * file the earlier step wrote.
 */
package com.ralriren.utils;

import com.ralriren.msm.loaders.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class ResizeBackgroundsIPhone
{
	static String[] files;
	/**
	 * Source images are taken to be this tall; each wanted height becomes a percentage of it, and
	 * a height equal to it is only re-encoded, not resized.
	 */
	static int originalHeight = 1024;
	static int[] wantedHeights = { 640 };

	static String[] filePaths = new String[]{ "" };
	static String[] suffices = new String[]{ "png", "tga" };

	/**
	 * Selects the pipeline: ".png" ends in two 4-bit halves, ".jpg" in an RGB JPEG plus a separate
	 * alpha PNG, and any other value is written directly by the first convert step.
	 */
	static String wantedSuffix = ".png";
	static int jpgQaulity = 87;

	static parallaxXMLParser parser;
	static String imageMagickPath = "C:/Program/ImageMagick-6.5.3-Q8/";
	static String newPath = "C:\\Documents and Settings\\artist\\Mina dokument\\Projekt\\Mad Skills Motocross\\Grafik\\backgrounds (in use)\\ipad";

	public static void main(String[] args)
	{
		files = ResourceManager.findAllFiles(new String[]{ "environments/backgrounds" }, new String[]{ "xml" });

		for (String s : files)
		{
           URL resource = ResourceManager.findUrl(s, new String[]{ "environments/backgrounds" }, new String[]{ "xml" });
           ArrayList<String> l = new ArrayList<String>();

           try
           {
        	   // parallaxXMLParser is a non-static inner class, so it needs an enclosing instance.
        	   // Its constructor parses at once and fills l. On failure the exception is printed,
        	   // and l keeps whatever layers were added before it, possibly none.
        	   parser = new ResizeBackgroundsIPhone().new parallaxXMLParser(l, resource);
           }
           catch (Exception e)
           {
        	   e.printStackTrace();
           }

           StringBuilder b;

           for (String fileName : l)
           {
        	   // find the image

        	   URL imageUrl = ResourceManager.findUrl(fileName, filePaths, suffices);
        	   // wantedSuffix itself stays unchanged, so the branches further down still see the
        	   // requested format while this step may write a TGA.
        	   String suffix = wantedSuffix;

        	   // PNG and JPG output goes through an intermediate TGA file
        	   if (suffix.equalsIgnoreCase(".png") || suffix.equalsIgnoreCase(".jpg"))
        		   suffix = ".tga";

        	   String path = null;
        	   try
   			{
   				path = imageUrl.toURI().getPath();
   			}
        	   catch (Exception e)
        	   {
   				e.printStackTrace();
   				continue;
   			}

        	   // Turns the URI path into a file-system path by collapsing doubled slashes and
        	   // dropping the leading one, e.g. "/D:/img/a.png" becomes "D:/img/a.png".
        	   String orgImgPath = path.replace("//", "/").substring(1);
   			
        	   for (int height : wantedHeights)
        	   {
        		   b = new StringBuilder();
        		   // For example, fileName "sky" at height 640 with wantedSuffix ".png" gives
        		   // newPath/sky_640.tga.
        		   b.append(newPath).append("/").append(fileName).append("_").append(height).append(suffix);
        		   String outPath =  b.toString();

        		   b = new StringBuilder();
        		   b.append(orgImgPath + " ->\n ").append(outPath).append("\n");
        		   System.out.println(b.toString());


        		   try
        		   {
        			   // delete the old file
        			   File oldFile = new File(outPath);
        			   if (oldFile.exists())
        				   oldFile.delete();
        		   }
        		   catch (Exception e)
        		   {
        			   e.printStackTrace();
        		   }


        		   String command[];

        		   // A height of 640 gives 640 / 1024 = 0.625, passed as "62.5%", followed by an
        		   // unsharp mask.
        		   if (  height != originalHeight)
        		   {
        			   double scaleFactor = ((double)height) / originalHeight;
        			   command = new String[] { imageMagickPath + "convert", orgImgPath, "-resize", (scaleFactor * 100) + "%", "-unsharp", "0x1", outPath };
        		   }
        		   else
        		   {
        			   command = new String[] { imageMagickPath + "convert", orgImgPath, outPath };
        		   }


        		   printCommand(command);  


        		   try
        		   {
        			   // waitFor blocks until convert exits, so the intermediate file is complete
        			   // before any following command reads it.
        			   Runtime.getRuntime().exec(command).waitFor();
        			   Thread.sleep(100);
        		   }
        		   catch (Exception e)
        		   {
        			   e.printStackTrace();
        		   } 



        		   // Re-encodes the TGA as <name>_<height>.png, then strips metadata, reduces it
        		   // to 4 bits per channel and splits it into left and right halves through the %d
        		   // in the output name, e.g. 4444-sky_0.png and 4444-sky_1.png. Finally the full
        		   // PNG and the TGA are deleted.
        		   if (wantedSuffix.equals(".png"))
        		   {
        			   // optimize the PNG
        			   command = new String[] { imageMagickPath + "convert", outPath, "-quality", "95", newPath + "/" + fileName + "_" + height + ".png" };

        			   printCommand(command);  

        			   try
        			   {
        				   Runtime.getRuntime().exec(command).waitFor();
        			   }
        			   catch (Exception e)
        			   {
        				   e.printStackTrace();
        			   }  


        			   command = new String[] { imageMagickPath + "convert", newPath + "/" + fileName + "_" + height + ".png", "-strip", "-depth", "4", "-crop", "50%x100%", "+repage", newPath + "/4444-" + fileName + "_%d.png"};

        			   printCommand(command);  


        			   try
        			   {
        				   Runtime.getRuntime().exec(command).waitFor();
        			   }
        			   catch (Exception e)
        			   {
        				   e.printStackTrace();
        			   }




        			   // delete old ones

        			   File oldFile = new File(newPath + "/" + fileName + "_" + height + ".png");
        			   if (oldFile.exists())
        				   oldFile.delete();

        			   oldFile = new File(outPath);
        			   if (oldFile.exists())
        				   oldFile.delete();                      
        		   }


        		   // The TGA becomes an RGB JPEG at jpgQaulity and a grayscale PNG of its alpha
        		   // channel. That PNG is then negated and limited to 256 colors at 8-bit depth.
        		   if (wantedSuffix.equals(".jpg"))
        		   {
        			   String RgbOut = newPath + "/" + fileName + "_" + height + "_RGB.jpg";
        			   String AOut = newPath + "/" + fileName + "_" + height + "_A.png";

        			   command = new String[] { imageMagickPath + "convert", outPath, "-quality", jpgQaulity + "", RgbOut };

        			   printCommand(command);  


        			   try
        			   {
        				   Runtime.getRuntime().exec(command).waitFor();
        			   }
        			   catch (Exception e)
        			   {
        				   e.printStackTrace();
        			   }  



        			   command = new String[] { imageMagickPath + "convert", outPath, "-channel", "A", "-separate", "-colorspace", "GRAY", "-quality", "1", AOut };

        			   printCommand(command);  


        			   try
        			   {
        				   Runtime.getRuntime().exec(command).waitFor();
        			   }
        			   catch (Exception e)
        			   {
        				   e.printStackTrace();
        			   }   
        			   
        			   // Reads and overwrites AOut in place, so it can only run after the separate
        			   // step above has finished.
        			   command = new String[] { imageMagickPath + "convert", AOut, "-negate", "-colors", "256", "-depth", "8", "-quality", "90", AOut };

        			   printCommand(command);  


        			   try
        			   {
        				   Runtime.getRuntime().exec(command).waitFor();
        			   }
        			   catch (Exception e)
        			   {
        				   e.printStackTrace();
        			   }         			   
        		   }
        	   }

           }
		}
	}


	/**
	 * @param command
	 */
	public static void printCommand(String[] command)
	{
		System.out.println();
		for (String arg : command)
			System.out.print(arg + " ");

		System.out.println();
	}



	/**
	 * Appends the image attribute of every LAYER inside a PARALLAX to the constructor's list, in
	 * document order. endElement clears the two flags, so sibling layers and later PARALLAX
	 * elements are accepted. Nesting either element, or a LAYER outside PARALLAX, aborts the parse
	 * with a SAXException.
	 */
	private class parallaxXMLParser extends DefaultHandler
	{
		/** List of all files in the parallax object */
		protected ArrayList<String> fileNames;

		protected float parallaxSpeed = 1;
		protected int zOrder = 0;

		protected URL file;

		/**
		 * Use this constructor to parse the file.
		 * @param parallax
		 * @throws ParserConfigurationException
		 * @throws SAXException
		 * @throws IOException
		 */
		public parallaxXMLParser(ArrayList<String> parallax, URL file) throws ParserConfigurationException, SAXException, IOException
		{
			if (parallax == null)
				return;

			// Use an instance of ourselves as the SAX event handler

			this.fileNames = parallax;
			this.file = file;


			// Parsing runs inside the constructor with this object as handler, so the list is
			// complete when the constructor returns.
			SAXParserFactory.newInstance().newSAXParser().parse(file.openStream(), this);
		}

		public boolean inParallax = false;
		public boolean inLayer = false;  

		/** Start-element event handler. Called whenever the parser encounters 
		 *  an opening tag. Collects the image of every LAYER element within
		 *  the PARALLAX element. */
		@Override
		public void startElement(String namespaceURI, String lName, String qName, Attributes iAttrs) throws SAXException
		{
			// Wrap the attributes object in our extension

			AttributesDebug attrs = new AttributesDebug(iAttrs);

			if ("PARALLAX".equals(qName))
			{
				if (inParallax)
					throw new SAXException("Cannot define PARALLAX within PARALLAX, i.e. no nesting");
				else
					inParallax = true;
			}
			else if ("LAYER".equals(qName))
			{
				if (inLayer)
					throw new SAXException("Cannot define LAYER within LAYER, i.e. no nesting");

				if (!inParallax)
					throw new SAXException("LAYER must be defined within PARALLAX");

				inLayer = true;

				// A LAYER without an image attribute throws a RuntimeException from
				// getValueChecked, which leaves parse and reaches main's catch.
				String fileName = attrs.getValueChecked("image");
				this.fileNames.add(fileName);
			}          
		}

		/**
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String namespaceURI, String lName, String qName) throws SAXException
		{
			if ("PARALLAX".equals(qName))
				inParallax = false;
			else if ("LAYER".equals(qName))
				inLayer = false;               
		}


		/** An attributes subclass whose getValueChecked method throws
		 *  when the attribute is missing. */
		private class AttributesDebug extends AttributesImpl
		{
			public AttributesDebug(Attributes iMe)
			{
				super(iMe);
			}

			public String getValueChecked(String iName)
			{
				String retVal = super.getValue(iName);
				if (retVal != null)
					return retVal;
				throw new RuntimeException("Could not find attribute \"" + iName + "\"");
			}
		}

	}
}
