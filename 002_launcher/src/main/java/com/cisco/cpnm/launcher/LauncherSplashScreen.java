/*
 * Shows an image-backed splash window while the launcher starts up. getSplashScreen builds one
 * shared instance, and its wrapper methods pass calls to the inner SplashWindow.
 * displayProductDetails paints the background, the product name and the version, and sets where
 * the progress strip sits. updateText then writes status lines into that strip. After dispose the
 * wrapper drops its window, so every later wrapper call does nothing.
 */
package com.cisco.cpnm.launcher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class LauncherSplashScreen 
{
	

        /**
         * Shared instance. It stays null when a lookup fails, so a later call tries again; after
         * dispose it still points to the now windowless instance.
         */
        private static LauncherSplashScreen splashScreen = null;
        private SplashWindow ssWindow = null;
        private static final String splashImageName = "splash_bg.jpg";
        
        /**
         * Returns the shared splash screen, or null if its images can't be found.
         */
        static LauncherSplashScreen getSplashScreen(String installDir)
        {
        	
            if(splashScreen == null)
            {
            	URL splashImageUrl = LauncherSplashScreen.class.getResource("/" + splashImageName);
            	URL logoImageUrl = LauncherSplashScreen.class.getResource("/cisco_logo.gif");
            	// Both images must be on the classpath; if either is missing no window is built
            	// and callers get null.
            	if (splashImageUrl == null || logoImageUrl == null) {
            		return null;
            	}
            	Image splashImage = Toolkit.getDefaultToolkit().createImage(splashImageUrl);
            	Image logoImage = Toolkit.getDefaultToolkit().createImage(logoImageUrl);
               splashScreen = new LauncherSplashScreen(splashImage,logoImage);                
            }
            return splashScreen;
        }
              
        
        LauncherSplashScreen(Image splashImage, Image logoImage){            
            // An invisible Frame serves as the window's owner, so disposing that Frame in
            // disposeSplash also tears down the splash window.
            Frame parentFrame = new Frame();
            ssWindow = new SplashWindow(parentFrame,splashImage,logoImage);
            ssWindow.setFont(Font.decode("PLAIN-12"));
        }
        
        
        
        /**
         * A second show on a window that is already visible only asks for focus and does not
         * re-show it.
         */
        void show(){
            if(ssWindow != null){
                if(!ssWindow.isVisible())
                    ssWindow.show();
                else
                    ssWindow.requestFocus();
            }
        }
        
        
        void dispose(){
            if(ssWindow != null){
                ssWindow.disposeSplash();
                // Clearing the reference makes show, updateStatus and displayProductDetails do
                // nothing from now on.
                ssWindow = null;
            }
        }
        
        
        void displayProductDetails(String product, String version, String copyright){
            if(ssWindow != null){
                ssWindow.displayProductDetails(product,version,copyright);
            }
        }
        
        
        void updateStatus(String status){
            if(ssWindow != null){
                ssWindow.updateText(status);
            }
        }
        
        
        /**
         * A borderless window sized to the splash image. It remembers the labels and the progress
         * text so paint can redraw everything after an expose.
         */
        class SplashWindow extends Window
        {

            private Image sImage;
            private int sHeight;
            private int windowWidth;
            private Image logoImage;
            /**
             * The progress strip is 15 px high. Its top edge, progressTextAreaYcoordinate, stays 0
             * until displayProductDetails moves it below the version line.
             */
            private static final int progressTextAreaHeight = 15;
            private int progressTextAreaWidth = 0;
            private String progressText = "";
            private int progressTextAreaYcoordinate = 0;
            static private final int progressTextAreaXcoordinate = 5;
            /**
             * These stay null until displayProductDetails runs, and paint only redraws the details
             * once all three are set.
             */
            private String productLabel = null;
            private String versionLabel = null;
            private String copyrightLabel = null;
            private JTextPane copyRight = null;
            
            SplashWindow(Frame parent, Image sImage,Image logoImage) {

                super(parent);
                // No layout manager, so the copyright pane keeps the bounds that
                // displayProductDetails gives it.
                setLayout(null);
                this.sImage = sImage;
                this.logoImage = logoImage;

                // Blocks until the splash image has loaded, so the width and height read next are
                // the real pixel sizes. An interrupt is swallowed and the wait just ends.
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(sImage, 0);
                try {
                    mt.waitForID(0);
                } catch (InterruptedException ie) {}                
                windowWidth = sImage.getWidth(this);
                sHeight = sImage.getHeight(this);
                int windowHeight = sHeight;
                progressTextAreaWidth = 220;
                
                
                Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
                // Centres the window on the screen. For example, a 1280x1024 screen and a 460x340
                // image give a location of (410, 342).
                int windowXCoordinate = (screenDim.width - windowWidth ) /2;
                int windowYCoordinate = (screenDim.height - windowHeight) /2;
                
                setSize(windowWidth, windowHeight);
                setLocation (windowXCoordinate,windowYCoordinate );
            }
            
            
            /* Overridden to paint without clearing the window first */
            public void update(Graphics g){
               paint(g);
            }
            
            
            /**
             * Paints nothing when neither the details nor any progress text has been set yet.
             */
            public void paint(Graphics g) {
                if(productLabel != null && versionLabel != null && copyrightLabel != null){
                    displayProductDetails(productLabel,versionLabel,copyrightLabel);
                }
               
                if(!progressText.trim().equals("")){
                    repaintText();
                }
            }
                
            
            void disposeSplash(){       
                getOwner().dispose();//ACTS AS ONE WAY TO DISPOSE OF THE SPLASH SCREEN.
            }
            
            
            void updateText(String text) {
                                
                // A null text empties the strip. Any other text passes through formatText,
                // whichever branch runs.
                if(text != null){
                    // Text that is too wide for the strip is shortened. Null clears the strip.
                    if(!progressText.trim().equals("")){
                        progressText = formatText(text);
                    }else{
                        progressText = formatText(text);
                    }
                }else{
                    progressText = "";
                }
                
                repaintText();                
            }
            
        
            private void repaintText(){
                Graphics g = getGraphics();
                g.setColor(new Color(0x6D94A7));
                // Paints over the previous status with the strip colour before drawing the new
                // text, since the old text is not otherwise erased.
                g.fillRect(1,progressTextAreaYcoordinate,progressTextAreaWidth,progressTextAreaHeight);
                // The width is measured with the 9 pt drawing font.
                g.setFont(Font.decode("Verdana-Regular-9"));
                int newTextEstimatedWidth = g.getFontMetrics().stringWidth(progressText);
                
                // Centres the text in the strip. A 100 px wide string in the 220 px strip starts
                // at x = 5 + 60 = 65.
                int x = progressTextAreaXcoordinate + (progressTextAreaWidth - newTextEstimatedWidth)/2;
                // Baseline is 10 px below the strip top, which leaves 5 px below it for
                // descenders.
                int y = (progressTextAreaYcoordinate + progressTextAreaHeight -5);            
                g.setColor(Color.WHITE);
                g.drawString(progressText,x,y);  
                g.dispose();
            }
            
            
            private String formatText(String text){
                
                //estimate width of this string in the drawing font. if the width is not more than it currently is , then display this whole string.
                int estimatedTextWidth = getFontMetrics(Font.decode("Verdana-Regular-9")).stringWidth(text);
                // Text that fits within the 220 px strip is returned unchanged.
                if (estimatedTextWidth <= progressTextAreaWidth){
                    return text;
                }
                                
                //find percentage overflow
                double overflowPercentage = ((double)(estimatedTextWidth - progressTextAreaWidth))/estimatedTextWidth;
            
                // Cuts the same share of characters as the share of width that overflows. For
                // example, 50 characters measuring 300 px overflow by 80/300 ≈ 0.27, so 13
                // characters are cut.
                int overflowStringLength = (int)(text.length() * overflowPercentage);
                // Three more characters are removed to make room for the "...". In the example 50
                // - 13 - 3 = 34 characters are kept, then "..." is appended.
                int permissibleStringLength = text.length() - overflowStringLength - 3;
                return text.substring(0,permissibleStringLength) + "...";
            }
            
            
            synchronized void displayProductDetails(String productLabel, String versionLabel, String copyrightLabel){
                this.productLabel  = productLabel;
				this.versionLabel = versionLabel;
                this.copyrightLabel = copyrightLabel;                
                Graphics g = getGraphics();
               // Associating the copy right to JTextPane, added once; paint calls this again
                if (copyRight == null) {
                copyRight = new JTextPane();
                copyRight.setEditable(false);
                copyRight.setPreferredSize(new Dimension(450,60));
                copyRight.setMaximumSize(new Dimension(450,60));
                 add(copyRight);
                 copyRight.setBounds(5,275,450,60);
                }
               try{
                    Font font = Font.decode("Verdana-Regular-9");
                    setJTextPaneFont(copyRight,font,new Color(0x999999));
                   copyRight.setText(copyrightLabel);
                }catch(Exception e){
                    e.printStackTrace();
                }
           
                // Draws the full background image first, so the product and version text lands on
                // top of it.
                g.drawImage(sImage, 0, 0, windowWidth, sHeight, this);
                
                g.setFont(Font.decode("Arial-18"));
                g.setColor(Color.WHITE);
                
                int x = 18;
                int y = 150;
                g.drawString(productLabel,x,y);            
				
				// Only the parameter is rewritten here and the field keeps the raw value, so later
				// repaints don't add "Version" twice. A blank version becomes a single space.
				if(versionLabel != null && !versionLabel.equals("") && !versionLabel.trim().equals("")){
					versionLabel = "Version " + versionLabel;
				}else{
					versionLabel = " ";
				}
				
                g.setFont(Font.decode("BOLD-12"));
                g.setColor(Color.WHITE);
                x = 18;
                y = 170;
                g.drawString(versionLabel,x,y);                                                 
                                
                // The progress strip starts 63 px below the version baseline: 170 + 63 = 233.
                y += 63;                 
                g.dispose();
                progressTextAreaYcoordinate = y;                                
            }

        /**
         * Writes the font family, size, style and colour into the pane's input attributes. It then
         * merges them over the document up to one position past its current length, leaving any
         * other attributes in place.
         */
        public void setJTextPaneFont(JTextPane textPane, Font font, Color c) {
            MutableAttributeSet attribs = textPane.getInputAttributes();

            StyleConstants.setFontFamily(attribs, font.getFamily());
            StyleConstants.setFontSize(attribs, font.getSize());
			StyleConstants.setItalic(attribs, (font.getStyle() & Font.ITALIC) != 0);
            StyleConstants.setBold(attribs, (font.getStyle() & Font.BOLD) != 0);
            StyleConstants.setForeground(attribs, c);

            StyledDocument doc = textPane.getStyledDocument();
            doc.setCharacterAttributes(0, doc.getLength() + 1, attribs, false);
            }
        }    
 
}
