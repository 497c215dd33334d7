/*
 * Drives a started app through the page's bridge object and the game view's key and touch input,
 * then checks what the tennis screen shows: where players and ball stand, their animation clips,
 * who holds the ball, the scoreboard's letters, input handling, the camera's follow and the
 * release of native memory on destroy. Most tests call run with a number of milliseconds so the
 * game loop advances before they read the screen's private fields by name through
 * StartedApp.field. Page coordinates (x, y, z) appear in the scene as (x, z, y), with height along
 * y.
 */
package com.jalnetor.game;

import static com.jalnetor.game.PageJobsTest.nodeIds;
import static com.jalnetor.game.StartedApp.field;
import static com.jalnetor.game.StartedApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.jalnetor.game.display.Bounds;
import com.jalnetor.game.player.CharacterState;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game view's jobs, driven through the page's bridge or the game view's input. */
@RunWith(RobolectricTestRunner.class)
public class GameViewJobsTest {
	/**
	 * A started app per test; the bridge and screen are taken from its activity when the test
	 * instance is built.
	 */
	private final StartedApp app = new StartedApp();
	private final FragmentLauncher.WebBridgeFragment page = app.bridge();
	private final TennisScreen screen = app.screen();

	/** updateWorld as the page sends it: both players, the match offset and the ball anchor. */
	private void world(boolean paused, float offset, float[] p0, float[] v0, int state0, int count0, float[] p1,
			float[] v1, int state1, int count1, float contactHeight, float[] anchor) {
		// Each player's reading shares one contact point with the given height in z and is valid
		// only when its count is non-zero; the other vectors are zero, except for a fixed 9, 9, 9
		// vector in the second player's slot.
		float[] zero = { 0, 0, 0 }, point = { 0, 0, contactHeight };
		page.updateWorld(paused, offset, false, p0, v0, state0, 0, count0, 0, 1, point, count0 != 0, 0, zero, zero,
				p1, v1, new float[] { 9, 9, 9 }, state1, 0, count1, 0, 1, point, count1 != 0, 0, zero, zero, anchor, zero);
	}

	/**
	 * Reads the translation from an instance's transform; libGDX stores Matrix4 column-major, so
	 * indices 12 to 14 hold x, y and z.
	 */
	private static float[] at(Object instance) {
		float[] m = ((ModelInstance) instance).transform.val;
		return new float[] { m[12], m[13], m[14] };
	}

	/**
	 * Compares a rendered position within a thousandth, which absorbs float error in the
	 * transform.
	 */
	private static void assertAt(float x, float y, float z, Object instance) {
		float[] position = at(instance);
		assertEquals(x, position[0], 1e-3f);
		assertEquals(y, position[1], 1e-3f);
		assertEquals(z, position[2], 1e-3f);
	}

	@Test
	public void updateWorldPlacesAndAnimatesPlayersAndBall() {
		// Home moves with x velocity and has no reading; away has a valid RH_SWING reading at
		// offset 0.5 with contact height 1.5; the ball anchor sits at page (2, 5, 1.5).
		world(false, 0.5f, new float[] { 1, 10, 0 }, new float[] { 1, 0, 0 }, 0, 0, new float[] { -2, -10, 0 },
				new float[] { 0, 0, 0 }, 0, TennisScreen.PlayerState.RH_SWING.getValue(), 1.5f, new float[] { 2, 5, 1.5f });
		CharacterState away = screen.matchState.players[1];
		// updateWorld sets the phases itself, before the game loop runs.
		assertEquals(TennisScreen.PlayerMotion.run, screen.matchState.players[0].phase);
		assertEquals(TennisScreen.PlayerMotion.hitR, away.phase);
		run(50);
		AnimationController home = field(screen, "homeMotionController"), awayController = field(screen, "awayMotionController");
		// Running selects the RunIKNew clip, and the away swing at contact height 1.5 gets the
		// high forehand clip.
		assertEquals("RunIKNew", home.current.animation.id);
		assertEquals("ForehandIKHigh", awayController.current.animation.id);
		// Page (1, 10, 0) lands at scene (1, 0, 10).
		assertAt(1, 0, 10, field(screen, "homeInstance"));
		assertTrue(StartedApp.<ModelInstance>field(screen, "homeInstance").transform.val[0] < 0.49f);
		// Away, mid-swing at contact height 1.5, is expected to stand 0.25 above the ground rather
		// than at 0.
		assertAt(-2, 0.25f, -10, field(screen, "awayInstance"));
		assertAt(2, 1.5f, 5, field(screen, "ballInstance"));
		// The shadow follows the ball in x and z but stays at height 0.1.
		assertAt(2, 0.1f, 5, field(screen, "shadowInstance"));

		// A celebrating home player and an away RH_WITHDRAW reading, with the anchor at zero.
		world(false, 0.5f, new float[] { 1, 10, 0 }, new float[] { 0, 0, 0 }, TennisScreen.PlayerState.CELEBRATING.getValue(), 0,
				new float[] { -2, -10, 0 }, new float[] { 0, 0, 0 }, 0, TennisScreen.PlayerState.RH_WITHDRAW.getValue(), 0, new float[3]);
		run(50);
		assertEquals("FistPumpIK", home.current.animation.id);
		// The withdraw plays the swing clip backwards at half speed.
		assertEquals(-0.5f, awayController.current.speed, 0f);
		// After 1.5 seconds the withdraw settles on the ForehandIK clip, held with endless loops
		// at speed 0.
		run(1500);
		assertEquals("ForehandIK", awayController.current.animation.id);
		assertEquals(-1, awayController.current.loopCount);
		assertEquals(0f, awayController.current.speed, 0f);

		// A paused update carries new positions and a new offset, and none of them is applied.
		world(true, 0.9f, new float[] { 7, 7, 0 }, new float[] { 1, 1, 0 }, 0, 0, new float[] { 7, 7, 0 },
				new float[] { 1, 1, 0 }, 0, 0, 0, new float[] { 7, 7, 7 });
		run(50);
		// Position and offset keep the values from the last unpaused update, and the home model
		// stays where it was.
		assertEquals(1, screen.matchState.players[0].position.x, 0f);
		assertEquals(0.5f, screen.matchState.offset, 0f);
		assertAt(1, 0, 10, field(screen, "homeInstance"));
	}

	@Test
	public void updateMatchGivesTheBallToAPlayerOrFreesIt() {
		// The screen's list of instances to draw; the lift, ball and shadow instances are moved in
		// and out of it.
		Array<ModelInstance> shown = screen.modelInstances;
		Object ball = field(screen, "ballInstance"), lift = field(screen, "ballLiftInstance"), shadow = field(screen, "shadowInstance");
		ModelInstance home = field(screen, "homeInstance"), away = field(screen, "awayInstance");
		// Player index 0 gives the ball to home: the lift instance is drawn instead of the free
		// ball and its shadow, and a Ball node joins home's nodes.
		page.updateMatch(0);
		run(50);
		assertTrue(shown.contains((ModelInstance) lift, true) && !shown.contains((ModelInstance) ball, true) && !shown.contains((ModelInstance) shadow, true));
		assertTrue(nodeIds(home).contains("Ball") && !nodeIds(away).contains("Ball"));
		// Home's lift hangs at z 11.9; for away the same point is mirrored to -11.9.
		assertAt(0, 1.7f, 11.9f, lift);

		// An index of 7 is expected to leave the ball with home.
		page.updateMatch(7);
		run(50);
		assertTrue(shown.contains((ModelInstance) lift, true) && nodeIds(home).contains("Ball"));

		// Index 1 moves the Ball node from home to away.
		page.updateMatch(1);
		run(50);
		assertTrue(nodeIds(away).contains("Ball") && !nodeIds(home).contains("Ball"));
		assertAt(0, 1.7f, -11.9f, lift);

		// An index of -1 frees the ball: the ball and shadow are drawn again, the lift is hidden,
		// and neither player holds a Ball node.
		page.updateMatch(-1);
		run(50);
		assertTrue(!shown.contains((ModelInstance) lift, true) && shown.contains((ModelInstance) ball, true) && shown.contains((ModelInstance) shadow, true));
		assertFalse(nodeIds(home).contains("Ball") || nodeIds(away).contains("Ball"));

		// A fresh activity receives updateMatch before its game view has loaded; after loading and
		// 2.5 seconds the away player still holds the ball, so the early call is not lost.
		app.activity = Robolectric.buildActivity(FragmentLauncher.class).setup().get();
		app.bridge().updateMatch(1);
		StartedApp.runUntilLoaded();
		run(2500);
		assertTrue(nodeIds(field(app.screen(), "awayInstance")).contains("Ball"));
		assertFalse(nodeIds(field(app.screen(), "homeInstance")).contains("Ball"));
	}

	@Test
	public void scoreboardLaysOutTheLabelsLetters() {
		// The unit arrives in lower case and is stored in upper case under the mph label.
		page.updateShotSpeed("88");
		page.updateSpeedIn("kmh");
		page.updateRallyLength("12");
		run(50);
		assertEquals("KMH", screen.scoreboard.labels.get("mph"));
		ModelInstance scene = screen.scoreboard.letters.get(0);
		// One node per character across all labels, summed label by label.
		assertEquals(2 + 3 + 2 + 5, scene.nodes.size);
		Node last = null;
		// Letter-8.0 is the final 8 of the speed label.
		for (Node letter : scene.nodes) {
			if (letter.id.equals("Letter-8.0")) {
				last = letter;
			}
		}
		// Same US layout as in the rules test: the last character sits at x -5.45, y 0.5, z -17,
		// with scale 0.45.
		assertEquals(-5.45f, last.translation.x, 1e-5f);
		assertEquals(0.5f, last.translation.y, 1e-5f);
		assertEquals(-17f, last.translation.z, 1e-5f);
		assertEquals(0.45f, last.scale.x, 0f);
	}

	@Test
	public void keysMoveTheHomePlayerAndTouchesRecordThePointer() {
		View view = app.gameView();
		Vector3 position = screen.matchState.players[0].position, velocity = screen.matchState.players[0].velocity;
		// Key effects are checked right after dispatch, without running the loop; DPAD_LEFT moves
		// home one unit to x -1 with x velocity -1.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(-1, position.x, 0f);
		assertEquals(-1, velocity.x, 0f);
		// DPAD_UP sets y velocity to 1 and brings y to 10.9.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(10.9f, position.y, 1e-5f);
		assertEquals(1, velocity.y, 0f);
		// The speed label is refreshed by the move and is expected to lie between 0 and 120.
		int speed = Integer.parseInt(screen.scoreboard.labels.get("speed"));
		assertTrue(speed >= 0 && speed <= 120);
		// Releasing UP stops the player entirely, x velocity included.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(0, velocity.len(), 0f);
		// The A key leaves the player where it was.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(-1, position.x, 0f);

		// Pointer state keyed by pointer id, read straight from the screen.
		Map<Integer, Bounds> pointers = field(screen, "touchPointers");
		long now = SystemClock.uptimeMillis();
		// A touch at x 300 is recorded as visible with min 300 and steers with direction -1;
		// lifting it hides the pointer and resets the direction to 0, and a touch at x 100 steers
		// the other way with 1.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 40, 0));
		assertTrue(pointers.get(0).visible);
		assertEquals(300, pointers.get(0).min, 0f);
		assertEquals(-1, screen.touchDirection, 0f);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 40, 0));
		assertFalse(pointers.get(0).visible);
		assertEquals(0, screen.touchDirection, 0f);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 40, 0));
		assertEquals(1, screen.touchDirection, 0f);

		// A single pointer with id 5 at x 200; afterwards the map is expected to hold five
		// entries.
		MotionEvent.PointerProperties sixth = new MotionEvent.PointerProperties();
		sixth.id = 5;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
				new MotionEvent.PointerProperties[] { sixth }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(5, pointers.size());
	}

	@Test
	public void cameraFollowsTheHomePlayerWithinASixthOfTheCourt() {
		// Both players stand still on the baselines at y 11.9 and -11.9, with home at x 3.
		PerspectiveCamera camera = field(screen, "camera");
		world(false, 0, new float[] { 3, 11.9f, 0 }, new float[3], 0, 0, new float[] { 0, -11.9f, 0 }, new float[3], 0, 0, 0,
				new float[3]);
		// Three seconds let the camera settle: its x stops at 10.98 / 6, about 1.83, short of the
		// player's 3, while y and z settle at 9 and 41.9.
		run(3000);
		assertEquals(10.98f / 6, camera.position.x, 0.02f);
		assertEquals(9, camera.position.y, 0.02f);
		assertEquals(41.9f, camera.position.z, 0.02f);
		world(false, 0, new float[] { -0.5f, 11.9f, 0 }, new float[3], 0, 0, new float[] { 0, -11.9f, 0 }, new float[3], 0, 0, 0,
				new float[3]);
		run(3000);
		// Inside that limit the camera follows the player's x exactly.
		assertEquals(-0.5f, camera.position.x, 0.02f);
	}

	/**
	 * Native bytes held by a model's first mesh: vertices times vertex size, plus two bytes per
	 * 16-bit index.
	 */
	private static int bufferBytes(Model model) {
		Mesh mesh = model.meshes.first();
		return mesh.getMaxVertices() * mesh.getVertexSize() + mesh.getMaxIndices() * 2;
	}

	@Test
	public void destroyingTheActivityDisposesBatchesAndModels() {
		// The native byte and shader counts are taken before destroy so the drop can be compared.
		int bytes = BufferUtils.getAllocatedBytesUnsafe(), shaders = ShaderProgram.getNumManagedShaderPrograms();
		int freed = bufferBytes(field(screen, "playerModel")) + bufferBytes(field(screen, "stadiumModel"));
		app.controller.pause().stop().destroy();
		// The player and stadium models free their meshes' vertex and index buffers, and the model
		// batch its shaders.
		assertEquals(bytes - freed, BufferUtils.getAllocatedBytesUnsafe());
		assertTrue(ShaderProgram.getNumManagedShaderPrograms() < shaders);
		// Lets any work still posted after destroy run.
		run(100);
	}
}
