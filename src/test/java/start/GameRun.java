/*
 * Serves as a command-line runner written as a Robolectric test, plus frame and wait helpers for
 * the other tests. run() can copy a game folder into the application's files directory and then
 * boots GameApplication. It draws the requested number of frames and prints the scene reached; for
 * the example game it also checks that a save appeared. view(), frame() and await() are the shared
 * way to reach the game view, paint one frame and idle the main looper, and to wait for work done
 * off the main thread.
 */
package start;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.gamehost.android.app.GameApplication;

import game.engine.GameEngine;
import game.engine.Session;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: launches GameApplication under Robolectric with the game in the folder named
 * by -Dgame (default: the example game in src/main/assets), runs -Dframes frames (default 30) and
 * leaves what the scripts print on standard output:
 * {@code mvn -B -q test -Dtest=GameRun -Dgame=/path/to/game -Dframes=60}.
 * The folder is laid out like src/main/assets; its files are copied into the data root, where each
 * wins over the asset of the same name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void run() throws Exception {
		// An empty or absent property means no copy is made, so only the bundled assets are used.
		String game = System.getProperty("game", "");
		if (!game.isEmpty()) {
			// The copy has to happen before the Activity is built, so the engine finds these files
			// when it boots.
			copy(Paths.get(game), RuntimeEnvironment.getApplication().getFilesDir().toPath());
		}
		GameApplication app = Robolectric.buildActivity(GameApplication.class).setup().get();
		GameEngine engine = Session.getEngine();
		View view = view(app);
		// Integer.getInteger falls back to 30 when -Dframes is absent or not a number.
		int frames = Integer.getInteger("frames", 30);
		for (int i = 0; i < frames; i++) {
			frame(view);
		}
		if (game.isEmpty()) {
			// the example's onGameStarted saves the new game: the script drove the engine
			await(() -> engine.gameArchiveExist(0));
			assertTrue(engine.gameArchiveExist(0));
		}
		System.out.println("[GameRun] " + frames + " frames run, scene " + engine.getCurSceneId());
	}

	/**
	 * Collects every regular file under the folder first and then copies each one to the same
	 * relative path under the target. Parent directories are created, and existing files are
	 * replaced, so a rerun overwrites earlier copies.
	 */
	private static void copy(Path from, Path to) throws IOException {
		List<Path> files;
		try (Stream<Path> walk = Files.walk(from)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path file : files) {
			// The relative path is turned into a string before resolving, so it also resolves when
			// the source and target paths belong to different file systems.
			Path target = to.resolve(from.relativize(file).toString());
			Files.createDirectories(target.getParent());
			Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * The game view is assumed to be the first child of the Activity's content frame.
	 */
	static View view(GameApplication app) {
		return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws one frame of the view into a fresh canvas and runs what the frame posted. */
	static Canvas frame(View view) {
		// The bitmap takes the view's current size, so a view laid out again (as in the 640x940
		// case) is drawn at its new size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Idling afterwards runs whatever the draw posted to the main looper, so its effects can
		// be checked as soon as frame returns.
		ShadowLooper.idleMainLooper();
		return canvas;
	}

	/**
	 * Runs the main looper until the condition holds (another thread may make it), for at most 20 s,
	 * and fails when it does not.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The 20 s limit is wall-clock time rather than Robolectric's clock, because the condition
		// may depend on a real background thread.
		long end = System.currentTimeMillis() + 20000;
		// One idle before the first check lets already posted work finish; a condition already
		// true costs no sleep.
		ShadowLooper.idleMainLooper();
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(2);
			ShadowLooper.idleMainLooper();
		}
		// The condition is checked once more, so a timeout fails here. The last idle then runs
		// whatever became posted when the condition came true.
		assertTrue(condition.call());
		ShadowLooper.idleMainLooper();
	}
}
