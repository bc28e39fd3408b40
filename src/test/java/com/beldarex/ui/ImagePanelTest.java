/*
 * Checks that ImagePanel prefers 200×200 before anything is loaded and takes the image's own size
 * once load has read a PNG through a StreamSource.
 */
package com.beldarex.ui;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.io.StreamSource;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class ImagePanelTest {

    @Test
    public void loadedImageSizesThePanel() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 37×21 RGB image as PNG bytes in memory, so the test needs no image file.
        ImageIO.write(new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        ImagePanel panel = new ImagePanel();
        assertEquals(new Dimension(200, 200), panel.getPreferredSize());

        // Read-only source: each getInputStream call returns a fresh stream over the same bytes,
        // and writing is refused.
        panel.load("test.png", new StreamSource() {
            public boolean writeAllowed() {
                return false;
            }

            public boolean readAllowed() {
                return true;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(bytes);
            }

            public OutputStream getOutputStream() {
                return null;
            }
        });
        assertEquals(new Dimension(37, 21), panel.getPreferredSize());
    }
}
