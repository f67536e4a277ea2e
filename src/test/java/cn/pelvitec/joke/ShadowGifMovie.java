package cn.pelvitec.joke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Shadow of android.graphics.Movie, whose natives decode nothing under Robolectric: reads a GIF
 * file's frames with javax.imageio and draws the frame of the set time.
 */
@Implements(Movie.class)
public class ShadowGifMovie {
	private final List<Bitmap> frames = new ArrayList<>();
	/** The time each frame ends at, in ms. */
	private final List<Integer> ends = new ArrayList<>();
	/** The time last set. */
	int time;

	@Implementation
	protected static Movie decodeFile(String path) throws IOException {
		ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new File(path)));
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowGifMovie shadow = Shadow.extract(movie);
		for (int i = 0, end = 0; i < reader.getNumImages(true); i++) {
			BufferedImage image = reader.read(i);
			int w = image.getWidth(), h = image.getHeight();
			shadow.frames.add(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
			IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			end += 10 * Integer.parseInt(((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0))
					.getAttribute("delayTime"));
			shadow.ends.add(end);
		}
		return movie;
	}

	@Implementation
	protected int width() {
		return frames.get(0).getWidth();
	}

	@Implementation
	protected int height() {
		return frames.get(0).getHeight();
	}

	@Implementation
	protected int duration() {
		return ends.get(ends.size() - 1);
	}

	@Implementation
	protected boolean setTime(int time) {
		this.time = time;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		int i = 0;
		while (i < ends.size() - 1 && ends.get(i) <= time) {
			i++;
		}
		canvas.drawBitmap(frames.get(i), x, y, null);
	}
}
