/*
 * Checks the tennis screen's rules on a bare TennisScreen, with no app or view started: how a
 * player's motion phase is picked, how contact height is lifted, the facing and nearness tests,
 * node filtering, the scoreboard's letter layout, the tween, the pending text queue and costume
 * updates. Each test sets the fields it needs on the screen's first player or on models it builds,
 * calls one method and checks the result. The tests share nothing beyond the fields each of them
 * creates.
 */
package com.jalnetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.jalnetor.game.TennisScreen.PlayerMotion;
import com.jalnetor.game.TennisScreen.PlayerState;
import com.jalnetor.game.display.Display;
import com.jalnetor.game.display.PendingText;
import com.jalnetor.game.display.Tween;
import com.jalnetor.game.player.CharacterState;
import com.jalnetor.game.player.Costume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the game view's jobs rest on. */
public class GameRulesTest {
	/**
	 * A fresh screen per test, because JUnit builds a new instance of this class for each test
	 * method.
	 */
	private final TennisScreen screen = new TennisScreen();
	/**
	 * The first player's state, written directly by the tests and read back after each screen
	 * call.
	 */
	private final CharacterState player = screen.matchState.players[0];

	/**
	 * Builds a named node with the given children attached, as input for filterNodes and Display.
	 */
	private static Node node(String id, Node... children) {
		Node node = new Node();
		node.id = id;
		for (Node child : children) {
			node.addChild(child);
		}
		return node;
	}

	/**
	 * Wraps top-level nodes in an otherwise empty model; the tests then read the instance's node
	 * list, not the model's.
	 */
	private static Model model(Node... nodes) {
		Model model = new Model();
		for (Node node : nodes) {
			model.nodes.add(node);
		}
		return model;
	}

	/**
	 * Sets the four inputs the phase choice reads (state, vertical velocity, reading count and
	 * validity), runs updateMotionStates and returns the chosen phase; minValue, maxValue and the
	 * match offset stay as the caller left them.
	 */
	private PlayerMotion phase(int state, float velocityY, int count, boolean valid) {
		player.state = state;
		player.velocity.set(0, velocityY, 0);
		player.reading.count = count;
		player.reading.valid = valid;
		screen.updateMotionStates();
		return player.phase;
	}

	@Test
	public void motionStatesFollowSwingWindowThenStateThenMovement() {
		// Offset 0.5 lies inside the reading window from 0.5 to 1, so a valid swing reading
		// decides the phase before state or movement.
		screen.matchState.offset = 0.5f;
		player.reading.minValue = 0.5f;
		player.reading.maxValue = 1;
		assertEquals(PlayerMotion.serve, phase(0, 0, PlayerState.SERVE_SWING.getValue(), true));
		assertEquals(PlayerMotion.hitL, phase(0, 0, PlayerState.LH_SWING.getValue(), true));
		// State 5 with upward velocity still yields hitR, so the swing window outranks both state
		// and movement.
		assertEquals(PlayerMotion.hitR, phase(5, 1, PlayerState.RH_SWING.getValue(), true));
		assertEquals(PlayerMotion.withdrawL, phase(0, 0, PlayerState.LH_WITHDRAW.getValue(), true));
		assertEquals(PlayerMotion.withdrawR, phase(0, 0, PlayerState.RH_WITHDRAW.getValue(), true));
		// An invalid reading falls through to movement: velocity 1 gives run even though the count
		// names a swing.
		assertEquals(PlayerMotion.run, phase(0, 1, PlayerState.RH_SWING.getValue(), false));
		// At offset 1 a valid swing reading no longer decides the phase, so the celebrating state
		// does.
		screen.matchState.offset = 1;
		assertEquals(PlayerMotion.fistPumpFront, phase(PlayerState.CELEBRATING.getValue(), 1, PlayerState.RH_SWING.getValue(), true));
		assertEquals(PlayerMotion.walkHeadShake, phase(PlayerState.LOST_POINT.getValue(), 1, 0, false));
		// Movement at -0.2 outranks the SERVE_THROW state, while a still player in that same state
		// gets serveThrow.
		assertEquals(PlayerMotion.run, phase(PlayerState.SERVE_THROW.getValue(), -0.2f, 0, false));
		assertEquals(PlayerMotion.serveThrow, phase(PlayerState.SERVE_THROW.getValue(), 0, 0, false));
		assertEquals(PlayerMotion.servePrepare, phase(PlayerState.SERVE_PREPARE.getValue(), 0, 0, false));
		// LOST_POINT_END falls back to prepare.
		assertEquals(PlayerMotion.prepare, phase(PlayerState.LOST_POINT_END.getValue(), 0, 0, false));
		assertTrue(player.active);
		// Clearing active checks that updateMotionStates leaves it cleared for a waiting player.
		player.active = false;
		assertEquals(PlayerMotion.prepare, phase(PlayerState.WAIT.getValue(), 0, 0, false));
		assertFalse(player.active);
	}

	@Test
	public void hitHeightLiftsOnlyHighSwingContactsAcrossTheWindow() {
		// A SERVE_SWING reading with contact at z 2 and a window up to 1: offsets 0.25 and 0.75
		// are expected to give 0.6, and the middle offset 0.5 gives 0.8, so the lift peaks
		// mid-window.
		player.reading.count = PlayerState.SERVE_SWING.getValue();
		player.reading.maxValue = 1;
		player.reading.point.z = 2;
		screen.matchState.offset = 0.25f;
		assertEquals(0.6f, screen.computeHitHeight(player), 1e-5f);
		screen.matchState.offset = 0.75f;
		assertEquals(0.6f, screen.computeHitHeight(player), 1e-5f);
		screen.matchState.offset = 0.5f;
		assertEquals(0.8f, screen.computeHitHeight(player), 1e-5f);
		// A left-hand swing at the same mid offset is expected to lift fully to 1.
		player.reading.count = PlayerState.LH_SWING.getValue();
		assertEquals(1f, screen.computeHitHeight(player), 1e-5f);
		// Contact at z 0.9 counts as low, so there is no lift.
		player.reading.point.z = 0.9f;
		assertEquals(0f, screen.computeHitHeight(player), 0f);
		player.reading.point.z = 2;
		// With minValue 1 and maxValue 1, offset 0.5 lies outside the window, giving 0.
		player.reading.minValue = 1;
		assertEquals(0f, screen.computeHitHeight(player), 0f);
		player.reading.minValue = 0;
		// A withdraw reading gives no lift even with high contact inside the window.
		player.reading.count = PlayerState.LH_WITHDRAW.getValue();
		assertEquals(0f, screen.computeHitHeight(player), 0f);
	}

	@Test
	public void facingTheNetNearTheBallAndDirectionAngles() {
		// For side 0 the net counts as faced at angles such as 350 and 10 but not at 25; side 1 is
		// expected to face it near 195 rather than 10.
		assertTrue(screen.isFacingNet(350, 0) && screen.isFacingNet(10, 0) && !screen.isFacingNet(25, 0));
		assertTrue(screen.isFacingNet(195, 1) && !screen.isFacingNet(10, 1));
		// With angle 2, offset 1, position (1, 2) and an orientation along x, a reach of 3 counts
		// as near the ball and a reach of 2 does not; lowering the angle to 1 loses nearness at
		// the same reach.
		player.pose.angle = 2;
		screen.matchState.offset = 1;
		player.pose.position.set(1, 2, 0);
		player.pose.orientation.set(1, 0, 0);
		assertTrue(screen.isNearBall(player, 3));
		assertFalse(screen.isNearBall(player, 2));
		player.pose.angle = 1;
		assertFalse(screen.isNearBall(player, 3));

		// Angles are measured from the -z direction: -z gives 0, +z gives π and -x gives 1.5π.
		assertEquals(0, screen.directionAngle(new Vector3(0, 0, -1)), 1e-9);
		assertEquals(Math.PI, screen.directionAngle(new Vector3(0, 0, 1)), 1e-6);
		assertEquals(1.5 * Math.PI, screen.directionAngle(new Vector3(-1, 0, 0)), 1e-6);
		assertEquals(180, screen.radiansToDegrees(Math.PI), 1e-9);
	}

	@Test
	public void filterNodesTakesMatchingTopNodesAndChildren() {
		// The two matches sit at different depths: HeadTopA at the top and HeadTopB under Body.
		ModelInstance instance = new ModelInstance(model(node("HeadTopA"), node("Body", node("HeadTopB"), node("Hand")), node("Legs")));
		// With false the prefix selects the nodes to take, and each taken node is removed from the
		// instance, whether it sat at the top or was a child.
		Map<String, Node> taken = TennisScreen.filterNodes(instance, "HeadTop", false);
		assertEquals(2, taken.size());
		assertTrue(taken.containsKey("HeadTopA") && taken.containsKey("HeadTopB"));
		assertEquals(List.of("Body", "Legs"), PageJobsTest.nodeIds(instance));
		Node body = instance.nodes.get(0);
		assertEquals("Hand", body.getChildren().iterator().next().id);

		// With true the match is inverted: each node not starting with Body is taken, here Legs at
		// the top and Hand under Body, which leaves Body alone and childless.
		Map<String, Node> rest = TennisScreen.filterNodes(instance, "Body", true);
		assertEquals(2, rest.size());
		assertTrue(rest.containsKey("Hand") && rest.containsKey("Legs"));
		assertEquals(List.of("Body"), PageJobsTest.nodeIds(instance));
		assertFalse(instance.nodes.get(0).hasChildren());
	}

	@Test
	public void displayLaysLettersOutFromTheEndPerRegion() {
		// Three letter templates; the scene instance starts out holding them as its own nodes.
		Model letters = model(node("Letter-1"), node("Letter-2"), node("Letter-A"));
		ModelInstance scene = new ModelInstance(letters);
		Array<ModelInstance> shown = new Array<>();
		// Two labels, speed and rally; after a refresh the scene appears in the shown array passed
		// in here.
		Display display = new Display(new String[] { "speed", "rally" }, letters, scene, null, shown);
		display.setLabel("speed", "12");
		// Refresh replaces the scene's nodes with copies of the letter templates: "12" becomes
		// Letter-2 and Letter-1, each suffixed with its index from the end, so the last character
		// gets .0 and comes first in the scene.
		display.refresh("US", false);
		assertFalse(display.dirty);
		assertEquals(List.of("Letter-2.0", "Letter-1.1"), PageJobsTest.nodeIds(scene));
		assertSame(scene, shown.get(0));
		Node last = scene.nodes.get(0), first = scene.nodes.get(1);
		// In the US layout letters step leftward from the end of the text: the last character sits
		// at x -5.45 and the one before it at -5.675, 0.225 further left, all at y 0.5, z -17,
		// scale 0.45 and with no rotation.
		assertEquals(-5.45f, last.translation.x, 1e-5f);
		assertEquals(-5.675f, first.translation.x, 1e-5f);
		assertEquals(0.5f, first.translation.y, 0f);
		assertEquals(-17f, first.translation.z, 0f);
		assertEquals(0.45f, first.scale.y, 0f);
		assertEquals(0f, first.rotation.x, 0f);

		// A second refresh with no label changed keeps the same letter nodes.
		display.refresh("US", false);
		assertEquals("Letter-2.0", scene.nodes.get(0).id);
		display.setLabel("rally", "A");
		// Switching region relays all labels: rally adds Letter-A.0, and each letter is scaled by
		// 2 and turned -90 degrees about x, with A, the last character of its own label, placed at
		// x 7, z -12.
		display.refresh("EU", false);
		assertEquals(3, scene.nodes.size);
		assertTrue(PageJobsTest.nodeIds(scene).containsAll(List.of("Letter-2.0", "Letter-1.1", "Letter-A.0")));
		for (Node letter : scene.nodes) {
			assertEquals(2f, letter.scale.x, 0f);
			assertEquals(new Quaternion(Vector3.X, -90), letter.rotation);
			if (letter.id.startsWith("Letter-A")) {
				assertEquals(7f, letter.translation.x, 1e-5f);
				assertEquals(-12f, letter.translation.z, 0f);
			}
		}
	}

	@Test
	public void tweenRestartsFromTheOldTargetAndClamps() {
		// Starts at 0 with target 0 and a step of a quarter; setTarget takes one step and returns
		// the new value, here a quarter of the gap of 4, which is 1.
		Tween tween = new Tween(0, 0, 0.25f);
		assertEquals(1f, tween.setTarget(4), 1e-6f);
		// The next two steps reach 2 and 3, the third lands on 4, and any further advance stays
		// clamped at 4.
		tween.advance();
		tween.advance();
		assertEquals(4f, tween.advance(), 1e-6f);
		assertEquals(4f, tween.advance(), 1e-6f);
		// A new target restarts from the old target 4, so one step toward 8 gives 5; setting the
		// same target 8 again is expected to continue to 6 rather than restart.
		assertEquals(5f, tween.setTarget(8), 1e-6f);
		assertEquals(6f, tween.setTarget(8), 1e-6f);
	}

	@Test
	public void pendingTextIsConsumedOnceAndFlagsWaitForIt() {
		PendingText queue = new PendingText();
		// An empty queue yields null.
		assertNull(queue.consume());
		queue.setPending("serve");
		// Flagging while text is pending leaves the flag down until that text is consumed; consume
		// then returns the text once, and null after that.
		queue.markFlagged();
		assertFalse(queue.getFlag());
		assertEquals("serve", queue.consume());
		assertNull(queue.consume());
		// Flagging after the text was consumed and then clearing raises the flag and makes the
		// same text available again.
		queue.markFlagged();
		queue.clear();
		assertTrue(queue.getFlag());
		assertEquals("serve", queue.consume());
		// A second clear with nothing flagged lowers the flag and leaves an empty string rather
		// than null.
		queue.clear();
		assertFalse(queue.getFlag());
		assertEquals("", queue.consume());
	}

	@Test
	public void costumeUpdateKeepsPartsForEmptyListsAndReplacesColours() {
		Costume costume = new Costume();
		// dirty is cleared first, so the check below proves that update sets it.
		costume.dirty = false;
		ArrayList<String> none = new ArrayList<>(), body = new ArrayList<>(List.of("BodyGirl"));
		float[] skin = { 0.1f, 0.2f, 0.3f };
		Map<String, float[]> extra = new HashMap<>();
		// Empty part lists keep the current parts, so the head top stays at its default; the
		// non-empty body list, the colour arrays and the extra colour map are stored as the same
		// objects, and the null shorts colour is stored as null.
		costume.update(none, skin, null, skin, skin, body, none, none, none, none, skin, extra);
		assertEquals(List.of("HeadTopMDjokHair"), costume.headTopNames);
		assertSame(body, costume.bodyNames);
		assertSame(skin, costume.shirtColor);
		assertNull(costume.shortsColor);
		assertSame(extra, costume.extraColors);
		assertTrue(costume.dirty);
	}
}
