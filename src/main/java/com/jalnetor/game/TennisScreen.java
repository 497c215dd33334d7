/*
 * Drives a libGDX 3D tennis view. create() loads sounds, sets up the camera, lights and five touch
 * slots, and queues model files; render() then polls the AssetManager each frame until loadModels
 * can build the players, balls, shadow, scoreboard and stadium. Game state reaches matchState
 * through applyNetworkState or the arrow keys, and updateMotionStates turns it into one
 * PlayerMotion per player, raising an active flag only when that motion changes. Once loading
 * ends, updatePlayers places every instance each frame, applies any flagged costume, animation,
 * ball, stadium or scoreboard change, and draws modelInstances and shadowInstances. Sound events
 * are queued as text and played one per frame by playSoundEvents.
 */
package com.jalnetor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.jalnetor.game.display.Bounds;
import com.jalnetor.game.display.Display;
import com.jalnetor.game.display.PendingText;
import com.jalnetor.game.display.TextHolder;
import com.jalnetor.game.display.Tween;
import com.jalnetor.game.player.Character;
import com.jalnetor.game.player.CharacterState;
import com.jalnetor.game.player.Costume;
import com.jalnetor.game.player.Pose;
import com.jalnetor.game.player.Reading;
import com.jalnetor.game.player.SelectionState;
import com.jalnetor.game.player.UnitSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Serves as both the application listener and the input processor, and create() registers it for
 * input. Most instance, controller and scoreboard fields stay null until loadModels runs, so code
 * that touches them must wait until loading is false.
 */
public class TennisScreen implements InputProcessor, ApplicationListener
{
    /**
     * Uses java.util.logging under the logger name gdx; logError, and setLightIntensity through
     * it, write at SEVERE level.
     */
    private static final Logger log = Logger.getLogger("gdx");
    /**
     * Per-side lookup tables keyed by node id, holding every node of one category that filterNodes
     * pulled off a player instance, so applyKit and switchBallModel can put any of them back by
     * name.
     */
    Map<String, Node> homePlayerHeadSprites, awayPlayerHeadSprites, homePlayerEyeSprites, awayPlayerEyeSprites, homeTopWearSprites,
            awayTopWearSprites, homeLegWearSprites, awayLegWearSprites, homeBallSprites, awayBallSprites;
    public AssetManager assets;
    /**
     * Read once in create(). touchDown compares the touch x against half of it, and resize does
     * not change it.
     */
    private int screenWidth;
    /**
     * Holds the step vector updateCamera last added to the camera position.
     */
    Vector3 cameraDirection;
    /**
     * Every StadPart node taken from the stadium in loadModels; applyStadiumSkin chooses from this
     * map the parts for the current region.
     */
    private Map<String,Node> stadiumParts;
    private Random random;
    private HashMap<String,String> soundFiles;
    /**
     * activeSound is only the loop variable used while stopping every sound, and lastSwingSound
     * records which of the two swing sounds was played last.
     */
    private Sound activeSound, lastSwingSound;
    private ColorAttribute ambientAttribute;
    /**
     * After create() this points to the second of the two lights, so the directLight case of
     * setLightIntensity changes only that one.
     */
    private DirectionalLight directionalLight;
    private PerspectiveCamera camera;
    private ModelBatch modelBatch;
    private Model playerModel;
    private Model ballModel;
    private Model lettersModel;
    private Model shadowModel;
    private ModelInstance homeInstance;
    private ModelInstance shadowInstance;
    private ModelInstance awayInstance;
    private ModelBatch shadowBatch;
    private ModelInstance ballInstance;
    /**
     * Degrees added in steps of 2 on each updatePlayers frame while a player is selected, and
     * reset to 0 once it goes above 360.
     */
    private float ballSpinAngle;
    private ModelInstance ballLiftInstance;
    private ModelInstance labelBackInstance;
    private ModelInstance labelInstance;
    private Model stadiumModel;
    private ModelInstance stadiumInstance;
    public Display scoreboard;
    private boolean paused;
    private Environment environment;
    private AnimationController homeMotionController;
    private AnimationController awayMotionController;
    Map<String, Node> homeHeadTopSprites, awayHeadTopSprites, homeBodySprites, awayBodySprites;
    /**
     * Everything modelBatch draws each frame; switchBallModel adds and removes the free ball, its
     * shadow and the lifted ball here to choose which ball is drawn.
     */
    public Array<ModelInstance> modelInstances=new Array<>();
    /**
     * Drawn after modelInstances in the same batch, and also handed to the Display constructor in
     * createScoreboard.
     */
    public Array<ModelInstance> shadowInstances=new Array<>();
    /**
     * Starts true and turns false only at the end of loadModels; render, dispose and
     * setScoreboardText all branch on it.
     */
    public boolean loading=true;
    /**
     * updateCamera sets cameraAngle back to 90 on every call. touchDirection is 1 after a press on
     * the left half of the screen, -1 after one on the right half, and 0 after any touchUp.
     */
    float cameraAngle=90, touchDirection=0;
    /**
     * loadModel and preloadModel turn these names into data/<name>.<modelFormat>, so
     * data/stadium-3.g3db for the default stadium; the names must be set before create() queues
     * them.
     */
    public String stadiumName="stadium-3";
    public String playerModelName="murray-game-113";
    /**
     * When false, applyKit, attachParts and the part setup in loadModels do nothing, and the
     * player model keeps the nodes it was loaded with.
     */
    public boolean usePlayerParts=true;
    public String modelFormat="g3db";
    private Map<String,Sound> sounds=new HashMap<>();
    /**
     * Read only by updateCamera, where a sixth of it, about 1.83, bounds how far the camera
     * follows sideways.
     */
    float courtWidth=10.98f;
    /**
     * Keyed 0 to 4 by pointer id. touchDown records the press x as both min and max, and touchUp
     * sets them back to 0.
     */
    private Map<Integer,Bounds> touchPointers=new HashMap<>();
    public Character matchState =new Character();
    public SelectionState activePlayerState =new SelectionState();
    /**
     * Starting values until applyStadiumSkin copies the region's camera distance and height over
     * them.
     */
    private float cameraDepth=29, cameraHeight=9;
    /**
     * updatePlayers passes each player's computed heading through setTarget and rotates the player
     * by the value it returns, not by the raw heading.
     */
    Tween homeHeadingSmoother=new Tween(0, 0, 0.1f);
    Tween awayHeadingSmoother=new Tween(0, 0, 0.1f);
    /**
     * playSoundEvents takes one event from it per frame through consume(). silenceSounds calls
     * markFlagged() and allowSounds calls clear(), and while getFlag() is true every loaded sound
     * is stopped.
     */
    public PendingText eventQueue=new PendingText();
    /**
     * playSoundEvents calls getText() on it every frame and does not use the result.
     */
    public TextHolder effectPlayer=new TextHolder();


    /**
     * Generate random numbers in range
     *
     * @param min - minimum value
     * @param max - maximum value
     * @return randomInt
     **/
    public static int randomInt(int min, int max)
    {
        // nextInt takes an exclusive bound, so the +1 makes max reachable: min 0 and max 120 give
        // nextInt(121) plus 0, which is 0 through 120. A new Random is made on each call.
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Returns every node whose name contains filter (or does not, when negate is true). It looks
     * only at top-level entries of modelInstance.nodes and their direct children. The map is keyed
     * by node name, so a later match with an equal name replaces the earlier one.
     */
    public static Map<String, Node> filterNodes(ModelInstance modelInstance, String filter, boolean negate) {
        Iterator<Node> itr = modelInstance.nodes.iterator();
        Map<String, Node> result = new HashMap<String, Node>();
        Array<Node> itemsToRemove = new Array<Node>(), childrenToRemove = new Array<Node>();

        while (itr.hasNext()) {
            Node nd = itr.next();
            if (nd != null) {
                if (nd.hasChildren()) {
                    for (Node child : nd.getChildren()) {
                        boolean ok = child.id.contains(filter);
                        // The test is ok XOR negate: with negate false only ids containing filter
                        // match, and with negate true only the ids that do not.
                        if ((ok && !negate) || (!ok && negate)) {
                            result.put(child.id, child);
                            childrenToRemove.add(child);
                        }
                    }
                    // Children are detached only after the loop over getChildren has finished, the
                    // same reason the top-level removal waits until the end.
                    for (int i = 0; i < childrenToRemove.size; i++) {
                        nd.removeChild(childrenToRemove.get(i));
                    }
                }
                // A parent is tested on its own id after its children are handled, so a parent and
                // one of its children can both appear in the result. A matching parent leaves
                // nodes together with every child it still has.
                boolean ok = nd.id.contains(filter);
                if ((ok && !negate) || (!ok && negate)) {
                    result.put(nd.id, nd);
                    itemsToRemove.add(nd);
                }
            }
        }

        // Matches are passed to nodes.removeValue only after the scan ends, so nodes is not touched
        // while its iterator is still in use.
        for (int i = 0; i < itemsToRemove.size; i++) {
            modelInstance.nodes.removeValue(itemsToRemove.get(i), false);
        }
        return result;
    }

    public void logError(String message) {
        this.log.severe(message);
    }

    /**
     * Scales by the fraction of a full turn: π/2 is 0.25 of 2π, which gives 90.
     */
    public double radiansToDegrees(double angleRad) {
        return (angleRad / (Math.PI * 2.0)) * 360.0f;
    }

    public double directionAngle(Vector3 vec)
    {
        // Angle of the x/z pair measured from the -z direction, shifted into [0, 2π). Examples: x
        // 0, z -1 gives 0; x 0, z 1 gives π; x -1, z 0 gives 3π/2.
        double angle = Math.atan2(vec.x, -vec.z);
        if(angle < 0) angle += (float) (Math.PI * 2);
        return angle;
    }

    /**
     * The whole category is filtered out first, then each selected name is looked up and handed
     * back. A name missing from categories passes null to nodes.add.
     */
    public void attachParts(ModelInstance modelInstance, String categoryName, Map<String, Node> categories, ArrayList<String> selected) {
        // With usePlayerParts false nothing is removed or added, so the instance keeps whatever
        // parts it already has.
        if (!usePlayerParts)
            return;
        // Only the side effect is wanted here: every node whose id contains categoryName leaves
        // the instance, so parts chosen earlier are gone before the new selection is added.
        filterNodes(modelInstance, categoryName, false);
        // Nodes are appended in list order, and an empty list leaves the category with no part
        // attached.
        for (int i = 0; i < selected.size(); i++) {
            String name = selected.get(i);
            modelInstance.nodes.add(categories.get(name));
        }
    }

    /** Pauses or resumes the player animations.
     */
    public void setPaused(boolean flag)
    {
        // Read only in updatePlayers, which skips both controller updates while it is true; the
        // models are still drawn.
        paused=flag;
    }

    /**
     * Calls clear() on eventQueue. playSoundEvents stops all sounds only while the queue's
     * getFlag() returns true.
     */
    public void allowSounds()
    {
        eventQueue.clear();
    }

    /**
     * Calls markFlagged() on eventQueue. While getFlag() then returns true, playSoundEvents stops
     * every loaded sound on each frame.
     */
    public void silenceSounds(){
        eventQueue.markFlagged();
    }

    /**
     * Side 0 selects the home instance and maps; any other value, not only 1, selects the away
     * ones. Part lists are applied first, then the material colours.
     */
    public void applyKit(int side)
    {
        if(!usePlayerParts) return;
        ModelInstance modelInstance = homeInstance;
        Map<String,Node> categoryHeadTops = homeHeadTopSprites, modelBodies = homeBodySprites;
        Map<String,Node> categoryPlayerHead = homePlayerHeadSprites, categoryPlayerEye = homePlayerEyeSprites;
        Map<String,Node> categoryTopWear = homeTopWearSprites, categoryLegWear = homeLegWearSprites;
        if(side != 0){
            modelInstance = awayInstance;
            categoryHeadTops=awayHeadTopSprites; modelBodies=awayBodySprites;
            categoryPlayerHead=awayPlayerHeadSprites; categoryPlayerEye=awayPlayerEyeSprites;
            categoryTopWear=awayTopWearSprites; categoryLegWear=awayLegWearSprites;
        }
        // matchState.players[side] must exist. Every colour array must hold at least three values,
        // and alpha is always 1.
        CharacterState player=matchState.players[side];
        Costume costume=player.costume;
        // Each call first strips its whole category from the instance, so the costume's name lists
        // replace the parts shown rather than adding to them.
        attachParts(modelInstance, "HeadTop", categoryHeadTops, costume.headTopNames);
        attachParts(modelInstance, "Body",modelBodies, costume.bodyNames);
        attachParts(modelInstance, "PlayerHead", categoryPlayerHead, costume.headNames);
        attachParts(modelInstance, "PlayerEye", categoryPlayerEye, costume.eyeNames);
        attachParts(modelInstance, "TopWear", categoryTopWear, costume.shirtNames);
        attachParts(modelInstance, "LegWear", categoryLegWear, costume.shortsNames);
        Attributes mat;

        float[] shirtColor=costume.shirtColor;
        // Both shirt materials take the same shirtColor.
        modelInstance.getMaterial("BlueShirt")
                .set(new ColorAttribute(ColorAttribute.Diffuse,shirtColor[0], shirtColor[1], shirtColor[2],1.0f));
        modelInstance.getMaterial("GirlShirt")
                .set(new ColorAttribute(ColorAttribute.Diffuse,shirtColor[0],
                shirtColor[1], shirtColor[2],1.0f));
        // "WhiteShorts" takes shortsColor plus a second attribute of type ColorAttribute.Specular with
        // zero colour, in that order.
        float[] shortsColor=costume.shortsColor;
        mat=
        modelInstance.getMaterial("WhiteShorts");
        mat.set(new ColorAttribute(ColorAttribute.Diffuse,shortsColor[0],
                shortsColor[1], shortsColor[2],1.0f));

        mat
                .set(new ColorAttribute(ColorAttribute.Specular,
                        0.0f, 0.0f, 0.0f,1.0f));
        float[] shoesColor=costume.shoesColor;
        modelInstance.getMaterial("WhiteShoes")
                .set(new ColorAttribute(ColorAttribute.Diffuse,shoesColor[0], shoesColor[1], shoesColor[2],1.0f));

        // Color.mul scales all four channels and clamps them to [0, 1], so alpha stays 1 and the
        // colour is brightened: 0.5 becomes 0.65, while 0.8 ends at 1.0 instead of 1.04.
        float[] skinColor=costume.skinColor;
        Attributes skin = modelInstance.getMaterial("Skin");
        ColorAttribute skinMat = new ColorAttribute(ColorAttribute.Diffuse,skinColor[0], skinColor[1], skinColor[2],1.0f);
        skinMat.color.mul(1.3f);
        skin
                .set(skinMat);
        float[] eyeColor=costume.eyeColor;
        modelInstance.getMaterial("EyeColour")
                .set(new ColorAttribute(ColorAttribute.Diffuse,eyeColor[0], eyeColor[1], eyeColor[2],1.0f));

        // These are applied last, so an entry that names one of the materials above replaces that
        // material's diffuse colour, skin included.
        for (Map.Entry<String, float[]> entry : costume.extraColors.entrySet()) {
            modelInstance.getMaterial(entry.getKey())
                    .set(new ColorAttribute(ColorAttribute.Diffuse,entry.getValue()[0],entry.getValue()[1],entry.getValue()[2],1.0f));
        }
    }

    /**
     * Matching uses contains, so region 1 keeps any part whose id contains StadPart1, which
     * includes a part named StadPart12.
     */
    public void applyStadiumSkin()
    {
        UnitSettings unit=matchState.settings.units;
        String part=unit.region;
        // The removal runs on every call, so the parts of the previous region do not stay attached
        // after a region change.
        filterNodes(stadiumInstance, "StadPart", false);
        Iterator<Node> filter = stadiumParts.values().iterator();
        Array<Node> modsToRender=new Array<>();
        while (filter.hasNext())         {
            Node node = filter.next();
            if(node==null) continue;
            if(node.id.contains("StadPart"+part))
                modsToRender.add(node);
        }
        this.stadiumInstance.nodes.addAll(modsToRender);
        // The region is passed to refresh with true here, while updatePlayers passes false when
        // only the scoreboard is dirty.
        scoreboard.refresh(part, true);
        // These replace the camera defaults of 29 and 9. cameraDepth is also a divisor in
        // updateCamera, so a camera distance of 0 gives a non-finite camera step.
        cameraDepth=unit.cameraDistance;
        cameraHeight=unit.cameraHeight;
    }

    /**
     * playSoundEvents recognises slide, clap, serve, bounce, serveBounce and swing; any other text
     * is consumed without playing a sound.
     */
    public void queueEvent(String event)
    {
        eventQueue.setPending(event);
    }

    /**
     * Same as queueStroke with flipped false, so the playback speed keeps its sign.
     */
    public void playStroke(AnimationController controller, PlayerMotion phase, PlayerMotion newPhase, int side)
    {
        queueStroke(controller, phase, newPhase, side, false);
    }

    /**
     * Picks the clip from phase and a speed factor mod: 0 for serveThrow, 2 for run, 1 otherwise,
     * negated when flipped. The prepare and fistPumpFront branch loops the clip with a listener
     * that asks for ServePrepare1 when it ends. Withdraws play once, reversed at half speed, and
     * their listener asks for the same clip at speed 0. Hits and serves play once with an empty
     * listener, and every other phase loops with a listener that asks for newPhase's clip.
     */
    public void queueStroke(final AnimationController controller, PlayerMotion phase, PlayerMotion newPhase, int side, boolean flipped)
    {
        float mod=1;
        String ikName=motionToIkName(phase);
        final String newIkName=motionToIkName(newPhase);
        if(phase==PlayerMotion.serveThrow)
            mod=0;
        if(phase==PlayerMotion.run)
            mod=2;
        CharacterState player=matchState.players[side];
        Reading reading=player.reading;
        if(reading.valid){
            // A valid reading whose point is above 1.2 on z switches the forehand and backhand
            // clips to their High versions. Withdraws map to the same clips, so they switch too.
            float z=reading.point.z;
            if(z>1.2) {
                if (ikName.equals("ForehandIK"))
                    ikName = "ForehandIKHigh";
                else if (ikName.equals("BackhandIK"))
                    ikName = "BackhandIKHigh";
            }
        }
        if(flipped) mod=-mod;
        AnimationController.AnimationListener listener;
        if(phase==PlayerMotion.prepare || phase == PlayerMotion.fistPumpFront){
            listener=new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                    controller.animate("ServePrepare1", -1, 1.0f, null, 0.1f);
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {

                }
            };
            controller.setAnimation(ikName, -1, mod, listener);
        }
        else if(phase==PlayerMotion.withdrawL || phase==PlayerMotion.withdrawR)
        {
            final String loopName=ikName;
            controller.setAnimation(ikName, 1, -mod / 2, new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                    controller.animate(loopName, -1, 0.0f, null, 0.1f);
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {

                }
            });
            // Calls update with half of the new clip's duration at once, so playback does not
            // start from the clip's starting pose.
            float offset=controller.current.duration;
            controller.update(offset/2);
        }
        else if(phase==PlayerMotion.hitL || phase==PlayerMotion.hitR || phase==PlayerMotion.serve
                || phase==PlayerMotion.serveThrow || phase==PlayerMotion.fistPumpFront)
        {
            controller.setAnimation(ikName, 1, mod, new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {
                }
            });
        }
        else
        {
            listener=new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                    controller.animate(newIkName, -1, 1.0f, null, 0.1f);
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {

                }
            };
            controller.setAnimation(ikName, -1, mod, listener);
        }
    }

    /**
     * Picks one PlayerMotion per player from the shared timer matchState.offset, each player's
     * reading window and state code, and sets active only when the motion changes; that flag is
     * what makes updatePlayers restart the player's animation.
     */
    public void updateMotionStates()
    {
        Character state= matchState;
        for(int i=0; i< matchState.players.length; i++) {
            PlayerMotion newPhase=PlayerMotion.prepare;
            Vector3 velocity=matchState.players[i].velocity;
            int state1 = matchState.players[i].state;
            float speed=Math.abs(velocity.x);
            // The x component counts first; y is used only when x is below 1e-7. So any motion on
            // either axis counts as moving.
            if(speed<1e-7){
                speed=Math.abs(velocity.y);
            }
            boolean swing=false;
            Reading reading=state.players[i].reading;
            if(reading.valid){
                // The window is half-open. With min 2 and max 3, offset 2 or 2.5 swings and offset
                // 3 does not. reading.count is compared with PlayerState codes, so a count of 3
                // gives hitR, and a count not listed here keeps prepare.
                if(state.offset>=reading.minValue && state.offset<reading.maxValue) {
                    swing=true;
                    if(reading.count == PlayerState.SERVE_SWING.getValue())
                        newPhase = PlayerMotion.serve;
                    else if(reading.count == PlayerState.LH_SWING.getValue())
                        newPhase = PlayerMotion.hitL;
                    else if(reading.count == PlayerState.RH_SWING.getValue())
                        newPhase = PlayerMotion.hitR;
                    else if(reading.count == PlayerState.LH_WITHDRAW.getValue())
                        newPhase = PlayerMotion.withdrawL;
                    else if(reading.count == PlayerState.RH_WITHDRAW.getValue())
                        newPhase = PlayerMotion.withdrawR;
                }
            }
            // Order decides ties: celebrating and lost point come before movement, and any
            // movement comes before serve throw and the prepare states, so a serving player who is
            // moving gets the run motion. An unknown state falls back to prepare.
            if(!swing) {
                if(state1== PlayerState.CELEBRATING.getValue())
                    newPhase=PlayerMotion.fistPumpFront;
                else if(state1== PlayerState.LOST_POINT.getValue())
                    newPhase=PlayerMotion.walkHeadShake;
                else if(speed>0)
                    newPhase = PlayerMotion.run;
                else if(state1== PlayerState.SERVE_THROW.getValue())
                    newPhase=PlayerMotion.serveThrow;
                else if (state1==PlayerState.PREPARE.getValue() || state1==PlayerState.LOST_POINT_START.getValue() ||
                        state1==PlayerState.LOST_POINT_END.getValue())
                    newPhase = PlayerMotion.prepare;
                else if(state1==PlayerState.SERVE_PREPARE.getValue())
                    newPhase=PlayerMotion.servePrepare;
                else
                    newPhase = PlayerMotion.prepare;
            }
            // Comparing with the stored phase means a motion that lasts many frames is started
            // only once.
            if(matchState.players[i].phase!=newPhase) {
                matchState.players[i].phase = newPhase;
                matchState.players[i].active=true;
            }
        }
    }

    /**
     * Forwards every argument to Costume.update for players[player]. updatePlayers calls applyKit
     * for a side once that costume's dirty flag is true, then clears the flag.
     */
    public void setPlayerCostume(int player, ArrayList<String> headTopNames,float[] shirtColor,
                                       float[] shortsColor,float[] shoesColor,float[] skinColor,
                                       ArrayList<String> bodyNames,ArrayList<String> headNames,ArrayList<String> eyeNames,
                                       ArrayList<String> shirtNames,ArrayList<String> shortsNames,float[] eyeColor,
                                       Map<String, float[]> extraColors)
    {
        CharacterState playerState=matchState.players[player];
        Costume costume=playerState.costume;
        costume.update(headTopNames, shirtColor, shortsColor,shoesColor, skinColor, bodyNames,headNames, eyeNames,
                shirtNames, shortsNames, eyeColor, extraColors);
    }

    /**
     * Takes at most one event text per call from eventQueue, and render calls it once per frame;
     * null means there is nothing to play.
     */
    public void playSoundEvents() {
        String text=eventQueue.consume();
        if(text!=null){
            if(text.equals("slide"))
                sounds.get("slideSound").play();
            if(text.equals("clap"))
                sounds.get("clapSound").play();
            else if(text.equals("serve"))
                sounds.get("ballHitSound").play();
            else if(text.equals("bounce"))
                sounds.get("bounceSound").play();
            else if(text.equals("serveBounce"))
                sounds.get("serveBounceSound").play();
            if(text.equals("swing")) {
                // Chooses one of the two swing sounds with even odds, then sets volume 0.2 and
                // pitch 0.8 on the id that play() returned, so only this playback is changed.
                Sound sound=sounds.get(random.nextInt(2)==0 ? "swingSound" : "swingSound2");
                lastSwingSound=sound;
                long id=sound.play();
                sound.setVolume(id, 0.2f);
                sound.setPitch(id, 0.8f);
            }
        }
        // When the queue is flagged, stop() is called on every loaded sound.
        if(eventQueue.getFlag()){
            for(String key : sounds.keySet()){
                activeSound=sounds.get(key);
                activeSound.stop();
            }
        }
        effectPlayer.getText();

    }

    /**
     * Only a change of index sets active, and updatePlayers turns that into one switchBallModel
     * call before clearing it; passing the same index again does nothing.
     */
    public void setActiveIndex(int index)
    {
        SelectionState state= activePlayerState;
        if(state.index!=index){
            state.index=index;
            state.active=true;
        }
    }

    /**
     * Side -1 takes the Ball node off both players and shows the free ball and its shadow instead
     * of the lifted ball. Side 0 or 1 moves the Ball node onto that player, hides the free ball
     * and shadow, and adds the lifted ball. Any other side returns with nothing changed.
     */
    public void switchBallModel(int side)
    {
        if(side==-1) {
            Map<String, Node> subparts = filterNodes(homeInstance, "Ball", false);
            // A map is kept only if it has a Ball entry, so a repeat call made after the node is
            // already detached does not overwrite the stored map with an empty one.
            if(subparts.get("Ball")!=null)
                homeBallSprites = subparts;
            subparts = filterNodes(awayInstance, "Ball", false);
            if(subparts.get("Ball")!=null)
                awayBallSprites = subparts;
            if(!modelInstances.contains(ballInstance, false))
                modelInstances.add(ballInstance);
            if(!modelInstances.contains(shadowInstance, false))
                modelInstances.add(shadowInstance);
            modelInstances.removeValue(ballLiftInstance, false);
        }
        else{
            Node nd;
            if(side==0){
                Map<String, Node> subparts=filterNodes(awayInstance, "Ball", false);
                if(subparts.get("Ball")!=null)
                    awayBallSprites=subparts;
                // If the home map was never filled, it is built from homeInstance now, and the
                // node to attach is taken from that map.
                if(homeBallSprites==null)
                    homeBallSprites=filterNodes(homeInstance, "Ball", false);
                nd=homeBallSprites.get("Ball");
                homeInstance.nodes.add(nd);
                modelInstances.removeValue(ballInstance, false);
                modelInstances.removeValue(shadowInstance, false);
            }
            else if(side==1){
                Map<String, Node> subparts=filterNodes(homeInstance, "Ball", false);
                if(subparts.get("Ball")!=null)
                    homeBallSprites=subparts;
                if(awayBallSprites==null)
                    awayBallSprites=filterNodes(awayInstance, "Ball", false);
                nd=awayBallSprites.get("Ball");
                awayInstance.nodes.add(nd);
                modelInstances.removeValue(ballInstance, false);
                modelInstances.removeValue(shadowInstance, false);
            }
            else
                return;
            // This check keeps ballLiftInstance from being added twice when the selection switches
            // straight from one player to the other.
            if(modelInstances.contains(ballLiftInstance, false))
                return;
            modelInstances.add(ballLiftInstance);
        }
    }

    /**
     * Moves the camera part of the way toward its target on each frame: the step length is the
     * remaining distance divided by cameraDepth. With cameraDepth 29 and 58 units to go, the
     * camera moves 2 units, about 1/29 of the gap.
     */
    public void updateCamera()
    {
        float limit;
        cameraAngle=90;
        if(cameraAngle>360) cameraAngle -= 360;
        if(cameraAngle<0) cameraAngle += 360f;
        Vector3 player=matchState.players[0].position;
        float playerX=player.x;
        float offset=courtWidth/6;
        // Limits the sideways follow to ±courtWidth/6, about ±1.83. A player at x 4 puts the
        // target at x 1.83, and one at x -0.5 puts it at -0.5.
        limit=Math.max(Math.min(playerX, offset), -offset);
        Vector3 currentPos=new Vector3(camera.position.x, camera.position.y, camera.position.z);
        // The camera always follows players[0], the home player. Its y value goes into the third
        // slot, and cameraDepth places the camera behind it.
        Vector3 nextPos=new Vector3(limit, cameraHeight, player.y+cameraDepth);
        nextPos.sub(currentPos);
        float dif=nextPos.len();
        nextPos.nor();
        nextPos.scl(dif / cameraDepth);
        cameraDirection=nextPos;
        camera.position.add(nextPos);
        camera.normalizeUp();
        // The look target shares the camera's own x at y 0 and z 0, so sideways follow slides the
        // view instead of turning it. up is then reset to +y before update rebuilds the matrices.
        camera.lookAt(camera.position.x, 0.0f, 0.0f);
        camera.up.set(new Vector3(0, 1.0f, 0));
        camera.update();
    }

    /**
     * Same as setActiveIndex. updatePlayers places the lifted ball only for index 0 or 1.
     */
    public void selectPlayer(int index)
    {
        setActiveIndex(index);
    }

    /**
     * Runs on every frame once loading is false. It rebuilds both player transforms, places the
     * lifted ball over the selected player, applies any pending costume, animation, ball, stadium
     * and scoreboard change, places the free ball and its shadow from matchState.anchor, advances
     * the animations unless paused, and draws.
     */
    public void updatePlayers()
    {
        int index;
        Vector3 position;
        CharacterState player;
        player=matchState.players[0];

        homeInstance.transform.idt(); //reset
        homeInstance.transform.scl(0.5f); //scale
        position=player.position;
        float x=position.x;
        float y=position.y;
        Reading reading=player.reading;
        double heading=180;
        int state=player.state;

        if(!reading.valid) {
            // The transform is scaled by 0.5 before the translation, so the translation is in
            // scaled units; dividing x and y by 0.5 puts the player back at its court position.
            // Court y becomes the z of the translation.
            homeInstance.transform.translate(new Vector3(x / 0.5f, 0, y / 0.5f)); //position
            Vector3 direction=player.velocity;
            // The velocity passes through matchState.swapYZ before directionAngle measures it, and
            // the result in degrees becomes the heading; with no valid reading the home heading
            // otherwise defaults to 180.
            direction=matchState.swapYZ(direction);
            heading=(float)radiansToDegrees(directionAngle(direction));
            if(state==PlayerState.SERVE_PREPARE.getValue())
            {
                // While preparing to serve, a heading of exactly 0 becomes 180 and the rest is
                // clamped to 90 through 270, so 30 becomes 90 and 300 becomes 270.
                if(heading==0) heading=180;
                heading=MathUtils.clamp((float)heading, 90, 270);
            }
            else if(direction.len()==0){
                heading=180;
            }
            else if (matchState.flipped && isNearBall(player, 3) && isFacingNet((float)heading, 0)) {
                heading=180.0f;
            }
        }
        else
        {
            // With a valid reading the player is raised by computeHitHeight and always faces 180,
            // whatever the velocity.
            float heightOffset=computeHitHeight(player);
            homeInstance.transform.translate(new Vector3(x / 0.5f, heightOffset, y / 0.5f)); //position
            heading=180;
        }
        float smoothHeading = this.homeHeadingSmoother.setTarget((float)heading);
        homeInstance.transform.rotate(0, 1, 0, smoothHeading); //rotation

        player=matchState.players[1];
        awayInstance.transform.idt(); //reset
        awayInstance.transform.scl(0.5f); //scale
        position=player.position;
        x=position.x;
        y=position.y;
        reading=player.reading;
        heading=0;
        state=player.state;
        if(!reading.valid) {
            awayInstance.transform.translate(new Vector3(x / 0.5f, 0, y / 0.5f)); //position
            Vector3 direction=player.velocity;
            direction=matchState.swapYZ(direction);
            heading=(float)radiansToDegrees(directionAngle(direction));
            if(state==PlayerState.SERVE_PREPARE.getValue())
            {
                // Serve preparation for the away player: 180 becomes 0, headings strictly between
                // 180 and 270 become 270, and those strictly between 90 and 180 become 90. Exactly
                // 90, exactly 270 and anything outside 90 through 270 are kept.
                if(heading==180) heading=0;
                else if(heading>180 && heading<270){
                    heading=270;
                }
                else if(heading<180 && heading>90) heading=90;
            }
            else if(direction.len()==0){
                heading=0;
            }
            else if (matchState.flipped && isNearBall(player, 4) && isFacingNet((float)heading, 1)) {
                queueStroke(awayMotionController, matchState.players[1].phase, PlayerMotion.run,1,true);
                heading=0.0f;
            }
        }
        else
        {

            float heightOffset=computeHitHeight(player);
            awayInstance.transform.translate(new Vector3(x / 0.5f, heightOffset, y / 0.5f)); //position
            heading=0;
        }
        smoothHeading = this.awayHeadingSmoother.setTarget((float)heading);
        awayInstance.transform.rotate(0, 1, 0, smoothHeading); //rotation

        // Only index 0 or 1 moves the lifted ball. It sits 1.7 up above that player's court
        // position, is translated before it is scaled so the 1.5 scale does not shift it, and
        // turns 2° per frame.
        index= activePlayerState.index;
        if(index==0 || index==1){
            player=matchState.players[0];
            Vector3 pos=player.position;
            x=pos.x;
            y=pos.y;
            if(index==1) {
                player = matchState.players[1];
                pos = player.position;
                x=pos.x;
                y=pos.y;
            }
            ballLiftInstance.transform.idt();
            ballLiftInstance.transform.translate(new Vector3(x, 1.7f, y));
            ballLiftInstance.transform.scl(1.5f);
            ballSpinAngle+=2;
            if(ballSpinAngle>360)
                ballSpinAngle=0;
            ballLiftInstance.transform.rotate(0, 1, 0, ballSpinAngle);
        }

        // Costume and animation changes are applied before the controller updates below, so a
        // newly set clip is advanced in this same frame.
        for(int i=0; i<2; i++)
        {
            if(matchState.players[i].costume.dirty) {
                applyKit(i);
                matchState.players[i].costume.dirty = false;
            }
            if(matchState.players[i].active) {
                AnimationController controller=homeMotionController;
                if(i!=0)
                    controller=awayMotionController;
                // run is always passed as the clip to follow, whatever the phase.
                playStroke(controller, matchState.players[i].phase, PlayerMotion.run,i);
                matchState.players[i].active=false;
            }
        }
        if(activePlayerState.active) {
            switchBallModel(activePlayerState.index);
            activePlayerState.active=false;
        }

        // units.ready is cleared after one applyStadiumSkin call. scoreboard.dirty is not cleared
        // in this class, so refresh runs on every frame while it stays true.
        if(matchState.settings.units.ready)
        {
            applyStadiumSkin();
            matchState.settings.units.ready=false;
        }
        if(scoreboard.dirty)
        {
            scoreboard.refresh(matchState.settings.units.region, false);
        }

        ballInstance.transform.idt(); //reset
        ballInstance.transform.scl(2f); //scale
        ballInstance.transform.rotate(1, 0, 0, -90f);
        ballInstance.transform.rotate(0, 0, 1, 180f);
        Vector3 anchor= matchState.anchor.position;
        x=anchor.x;
        y=anchor.y;
        float z=anchor.z;
        // The translation comes after the scale and both rotations, so it is in that turned,
        // doubled frame; each anchor value is halved to match the scale of 2, and x is negated.
        ballInstance.transform.translate(new Vector3(-x/2, y/2, z/2));

        shadowInstance.transform.idt(); //reset
        shadowInstance.transform.scl(0.2f); //scale
        shadowInstance.transform.rotate(1, 0, 0, -90f);
        shadowInstance.transform.rotate(0, 0, 1, 180f);
        anchor= matchState.anchor.position;
        x=anchor.x;
        y=anchor.y;
        z=anchor.z;
        // The shadow keeps a fixed 0.5 in the third slot instead of following the anchor's z.
        shadowInstance.transform.translate(new Vector3(-x/0.2f, y/0.2f, 0.5f));
        // This last turn comes after the move, so it rotates the cylinder where it stands and
        // cancels the earlier -90° about x for its orientation.
        shadowInstance.transform.rotate(1, 0, 0, 90f);

        // ball1 settings
        Matrix4 ball1Transform=new Matrix4();
        ball1Transform.idt(); //reset
        ball1Transform.scl(2f); //scale
        ball1Transform.rotate(1, 0, 0, -90f);
        ball1Transform.rotate(0, 0, 1, 180f);
        anchor= matchState.anchor.position;
        x=anchor.x;
        y=anchor.y;
        z=anchor.z;
        ball1Transform.translate(new Vector3(-x/2, y/2, z/2));



        if(!paused)
        {
            homeMotionController.update(Gdx.graphics.getDeltaTime());
            awayMotionController.update(Gdx.graphics.getDeltaTime());
        }

        // Both arrays share one begin and end pair with the same camera and environment.
        modelBatch.begin(camera);
        modelBatch.render(modelInstances, environment);
        modelBatch.render(shadowInstances, environment);
        modelBatch.end();

    }

    /**
     * Nothing is shown before loading ends, because setScoreboardText drops values until then.
     */
    public void showRally(String text)
    {
        setScoreboardText("rally", text);
    }

    public void showSpeed(String text)
    {
        setScoreboardText("speed", text);
    }

    /**
     * The text is upper-cased before it goes to the mph label.
     */
    public void showMph(String text)
    {
        setScoreboardText("mph", text.toUpperCase());
    }

    /**
     * Only stores the values. updatePlayers applies them on a later frame, once units.ready is
     * true.
     */
    public void setStadium(String group, float cameraDistance, float cameraHeight)
    {
        matchState.settings.units.set(group, cameraDistance, cameraHeight);
    }

    @Override
    public void dispose() {
        this.modelBatch.dispose();
        // The models exist only once loadModels has run, and the screen can go while still loading.
        if(!loading) {
            this.playerModel.dispose();
            this.stadiumModel.dispose();
        }
        this.shadowBatch.dispose();
    }

    /**
     * Values set while loading are dropped, not held back; loadModels sets its starting labels
     * right after loading turns false.
     */
    public void setScoreboardText(String key, String value) {
        if(!loading)
            scoreboard.setLabel(key, value);
    }

    @Override
    public void pause() {
    }

    /**
     * The paused parameter is separate from the paused field. When it is true, the whole snapshot
     * is skipped, anchor and motion choice included. P, V, pp and po arrays must be non-null with
     * three values each, and anchor needs at least three; rp0 or rp1 may be null, which keeps the
     * previous point. updateMotionStates runs last, so motion choice uses the new values.
     */
    public void applyNetworkState(boolean paused, float timer, boolean flipped, float[]P0,float[]V0,int S0,float s0,int rcount0,float rmin0,float rmax0,float[]rp0,boolean rvalid0,float angle0,float[]pp0,float[]po0,float[]P1,float[]V1,int S1,float s1,int rcount1,float rmin1,float rmax1,float[]rp1,boolean rvalid1,float angle1,float[]pp1,float[]po1,float[]anchor,float[]lightRatio){
        if(!paused) {
            matchState.offset = timer;
            matchState.flipped = flipped;
            CharacterState[] players = this.matchState.players;
            CharacterState player0 = players[0];
            CharacterState player1 = players[1];
            player0.position.set(P0);
            player0.velocity.set(V0);
            player0.state = S0;
            player0.speed = s0;
            Reading reading0 = player0.reading;
            reading0.count = rcount0;
            reading0.minValue = rmin0;
            reading0.maxValue = rmax0;
            reading0.valid = rvalid0;
            if (rp0 != null)
                reading0.point.set(rp0);
            Pose pose0 = player0.pose;
            pose0.angle = angle0;
            pose0.position.set(pp0);
            player0.pose.orientation.set(po0);
            player1.position.set(P1);
            player1.velocity.set(V1);
            player1.state = S1;
            player1.speed = s1;
            Reading reading1 = player1.reading;
            reading1.count = rcount1;
            reading1.minValue = rmin1;
            reading1.maxValue = rmax1;
            reading1.valid = rvalid1;
            if (rp1 != null)
                reading1.point.set(rp1);
            Pose pose1 = player1.pose;
            pose1.angle = angle1;
            pose1.position.set(pp1);
            player1.pose.orientation.set(po1);
            this.matchState.anchor.position.x=anchor[0];
            this.matchState.anchor.position.y=anchor[1];
            this.matchState.anchor.position.z=anchor[2];
            updateMotionStates();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Each arrow press moves players[0] by one unit and sets a unit velocity; UP lowers y and DOWN
     * raises it. Any key, arrow or not, writes a random 0 to 120 into the speed label. The method
     * returns false, so the key is reported as not handled.
     */
    @Override
    public boolean keyDown(int keycode) {
        float speed=1;
        switch (keycode){
            case Input.Keys.DOWN:
                matchState.players[0].velocity.set(0, -1, 0);
                matchState.players[0].position.y+=speed;
                break;
            case Input.Keys.UP:
                matchState.players[0].velocity.set(0, 1, 0);
                matchState.players[0].position.y-=speed;
                break;
            case Input.Keys.LEFT:
                matchState.players[0].velocity.set(-1, 0, 0);
                matchState.players[0].position.x-=speed;
                break;
            case Input.Keys.RIGHT:
                matchState.players[0].velocity.set(1, 0, 0);
                matchState.players[0].position.x+=speed;
                break;
        }
        String txt= Integer.toString(TennisScreen.randomInt(0, 120));

        setScoreboardText("speed", txt);
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only pointers 0 to 4 have entries in touchPointers (filled in create()); higher pointers
        // are ignored.
        if(pointer<5) {
            float x=screenX;
            touchPointers.get(pointer).min = x;
            touchPointers.get(pointer).max = x;
            touchPointers.get(pointer).visible = true;
            touchDirection=1;
            // A press right of the centre gives -1, otherwise 1. With a width of 800, x 401 gives
            // -1 and x 400 gives 1.
            if(screenX>screenWidth/2) touchDirection=-1;
        }
        return true;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // touchDirection is cleared for every pointer, including those above 4 that touchDown
        // ignored.
        touchDirection=0;
        if(pointer<5) {
            touchPointers.get(pointer).min =0;
            touchPointers.get(pointer).max = 0;
            touchPointers.get(pointer).visible = false;
        }
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void create()
    {
        paused=false;
        loadSounds();
        random=new Random();
        screenWidth=Gdx.graphics.getWidth();
        Gdx.graphics.getHeight();
        // A 13° field of view with near 8 and far 85: only geometry between 8 and 85 units from
        // the camera is drawn.
        camera=new PerspectiveCamera(13.0f,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        Gdx.input.setInputProcessor(this);
        for(int i=0; i<5; i++) touchPointers.put(i, new Bounds());

        camera.near = 8;
        camera.far = 85f;
        cameraDirection=new Vector3();
        modelBatch = new ModelBatch();
        shadowBatch = new ModelBatch();
        new SpriteBatch();
        new BitmapFont();

        assets =new AssetManager();
        preloadModel(playerModelName);
        preloadModel(stadiumName);
        preloadModel("ball");
        preloadModel("letters-obj-2");
        loading=true;

        environment=new Environment();
        ambientAttribute = new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1.0f);
        environment.set(ambientAttribute);
        DirectionalLight dirlight=new DirectionalLight();
        // Both directional lights are dim greys, 0.1 pointing along -z and 0.2 pointing down and
        // along -z, next to an ambient of 0.8.
        dirlight.set(0.1f, 0.1f, 0.1f, 0.0f, 0.0f, -1.0f);
        environment.add(directionalLight=dirlight);
        dirlight=new DirectionalLight();
        dirlight.set(0.2f,0.2f,0.2f, 0.0f, -1.0f, -1.0f);
        environment.add(directionalLight=dirlight);

        setupExtras();

        // A flat grey 12-sided cylinder 1 wide, 0.01 high and 1 deep. loadModels builds the shadow
        // instance from it, and create() finishes before render can call loadModels.
        this.shadowModel = new ModelBuilder().createCylinder(1.0f, 0.01f, 1.0f, 12, new Material(ColorAttribute.createDiffuse(Color.GRAY)),
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
        ballSpinAngle=0f;
    }

    /** render function
     *
     */
    @Override
    public void render()
    {
        // assets.update() is polled only while loading. When it first returns true, loadModels
        // runs once and sets loading to false.
        if(loading && assets.update())
            loadModels();
        int cls=GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT;
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // The coverage bit is added only when the buffer format reports coverage sampling.
        if(Gdx.graphics.getBufferFormat().coverageSampling)
            cls = cls | GL20.GL_COVERAGE_BUFFER_BIT_NV;
        Gdx.gl.glClear(cls);
        // The camera is updated even during loading, while player placement and drawing wait for
        // loadModels.
        updateCamera();

        if(!loading) updatePlayers();
        playSoundEvents();

        updateFpsLabel();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Releasing any key stops players[0], not only the arrow keys.
        matchState.players[0].velocity.set(0, 0, 0);
        return false;
    }

    public void setupExtras(){

    }

    /**
     * Makes a new ModelInstance of patchModel for the text and hands it to Display with the label
     * keys; the labelInstance argument is not passed on.
     */
    public void createScoreboard(Model patchModel, ModelInstance labelInstance, ModelInstance labelBackInstance, Array<ModelInstance> shadowInstances)
    {
        String[] labels=new String[] { "speed","mph","in","out","rally","rallyLabel","serve","P1" };
        ModelInstance textInstance=new ModelInstance(patchModel);
        scoreboard=new Display(labels,patchModel,textInstance,labelBackInstance, shadowInstances);
    }

    /**
     * White is scaled by intensity on all four channels and clamped, so 0.5 gives grey 0.5 with
     * alpha 0.5. directLight recolours only the light held in directionalLight, ambientLight
     * replaces the ambient attribute, and any other id changes nothing but is still logged.
     */
    public void setLightIntensity(String id, float intensity){
        Color color=new Color(Color.WHITE);
        if(id.equals("directLight")){
            color.mul(intensity);
            directionalLight.setColor(color);
        }
        else if(id.equals("ambientLight")) {
            color.mul(intensity);
            environment.set(ambientAttribute = new ColorAttribute(ColorAttribute.AmbientLight, color));
        }
        logError(String.format("devControl %s: %f %s",id,intensity,color.toString()));
    }

    public void updateFpsLabel() {
        String fps = Integer.toString(Gdx.graphics.getFramesPerSecond()) + "fps";
        Matrix4 nd = new Matrix4();
    }

    /** Asset loading duties.
     *
     */
    public void loadModels()
    {
        // Runs once, when the asset queue is done. Each name given to loadModel must have been
        // queued by preloadModel in create(), since AssetManager.get expects an asset that is
        // already loaded.
        playerModel=loadModel(playerModelName);
        homeInstance = new ModelInstance(playerModel);
        modelInstances.add(homeInstance);
        homeInstance.transform.idt(); //reset
        homeInstance.transform.scl(0.5f); //scale
        // These starting transforms last only until the first updatePlayers call, which resets
        // each player transform with idt().
        homeInstance.transform.rotate(0, 0, 1, 180f);
        homeInstance.transform.translate(new Vector3(0, 23.8f, 0));
        awayInstance = new ModelInstance(playerModel);
        modelInstances.add(awayInstance);
        awayInstance.transform.idt(); //reset
        awayInstance.transform.scl(0.5f); //scale
        awayInstance.transform.rotate(0, 0, 1, 180f);
        awayInstance.transform.translate(new Vector3(0, -23.8f, 0));
        awayInstance.transform.rotate(0, 0, 1, 180f);
        // Each part category is pulled out and one default part put back. Home and away differ
        // only in their head-top part and in shirt and shorts colours: blue and white at home, red
        // and dark blue away.
        if(usePlayerParts) {
            homeHeadTopSprites = filterNodes(homeInstance, "HeadTop", false);
            homeInstance.nodes.add(homeHeadTopSprites.get("HeadTopFUnderVisor"));
            homeInstance.getMaterial("BlueShirt")
                    .set(new ColorAttribute(ColorAttribute.Diffuse,0.0f,0.0f,0.7f,1.0f));
            homeInstance.getMaterial("WhiteShorts")
                    .set(new ColorAttribute(ColorAttribute.Diffuse,1.0f,1.0f,1.0f,1.0f));
            homeBodySprites=filterNodes(homeInstance, "Body", false);
            homeInstance.nodes.add(homeBodySprites.get("BodyGirl"));
            homeTopWearSprites=filterNodes(homeInstance, "TopWear", false);
            homeInstance.nodes.add(homeTopWearSprites.get("TopWearBlouse"));
            homeLegWearSprites=filterNodes(homeInstance, "LegWear", false);
            homeInstance.nodes.add(homeLegWearSprites.get("LegWearHotPants"));
            homePlayerHeadSprites=filterNodes(homeInstance, "PlayerHead", false);
            homeInstance.nodes.add(homePlayerHeadSprites.get("PlayerHeadNiceGirl"));
            homePlayerEyeSprites=filterNodes(homeInstance, "PlayerEye", false);
            homeInstance.nodes.add(homePlayerEyeSprites.get("PlayerEyeGirl"));

            awayHeadTopSprites=filterNodes(awayInstance, "HeadTop", false);
            awayInstance.nodes.add(awayHeadTopSprites.get("HeadTopMDjokHair"));
            awayInstance.getMaterial("BlueShirt")
                    .set(new ColorAttribute(ColorAttribute.Diffuse,0.7f,0.0f,0.0f,1.0f));
            awayInstance.getMaterial("WhiteShorts")
                    .set(new ColorAttribute(ColorAttribute.Diffuse,0.0f,0.0f,0.8f,1.0f));
            awayBodySprites=filterNodes(awayInstance, "Body", false);
            awayInstance.nodes.add(awayBodySprites.get("BodyGirl"));
            awayTopWearSprites=filterNodes(awayInstance, "TopWear", false);
            awayInstance.nodes.add(awayTopWearSprites.get("TopWearBlouse"));
            awayLegWearSprites=filterNodes(awayInstance, "LegWear", false);
            awayInstance.nodes.add(awayLegWearSprites.get("LegWearHotPants"));
            awayPlayerHeadSprites=filterNodes(awayInstance, "PlayerHead", false);
            awayInstance.nodes.add(awayPlayerHeadSprites.get("PlayerHeadNiceGirl"));
            awayPlayerEyeSprites=filterNodes(awayInstance, "PlayerEye", false);
            awayInstance.nodes.add(awayPlayerEyeSprites.get("PlayerEyeGirl"));

        }

        // The controllers are created after the part setup, one per player instance; queueStroke
        // sets their clips and updatePlayers advances them.
        homeMotionController = new AnimationController(homeInstance);
        awayMotionController = new AnimationController(awayInstance);

        ballModel=loadModel("ball");
        ballInstance = new ModelInstance(ballModel);
        // Ring nodes are removed from the free ball and not kept. ballLiftInstance is a separate
        // instance of the same model, so it keeps its own rings.
        filterNodes(ballInstance, "Ring", false);
        modelInstances.add(ballInstance);
        ballInstance.transform.idt(); //reset
        ballInstance.transform.scl(1f); //scale
        ballInstance.transform.rotate(0, 0, 1, 180f);
        ballInstance.transform.translate(new Vector3(0, 11.9f, 0));

        ballLiftInstance = new ModelInstance(ballModel);
        modelInstances.add(ballLiftInstance);
        ballLiftInstance.transform.idt(); //reset
        ballLiftInstance.transform.scl(1f); //scale
        ballLiftInstance.transform.rotate(0, 0, 1, 180f);
        ballLiftInstance.transform.translate(new Vector3(0, 11.9f, 0));
        lettersModel=loadModel("letters-obj-2");
        createScoreboard(lettersModel, labelInstance, labelBackInstance, shadowInstances);

        shadowInstance = new ModelInstance(shadowModel);
        modelInstances.add(shadowInstance);
        shadowInstance.transform.idt(); //reset
        shadowInstance.transform.scl(1f); //scale
        shadowInstance.transform.rotate(1, 0, 0, -90f);
        shadowInstance.transform.rotate(0, 0, 1, 180f);
        shadowInstance.transform.translate(new Vector3(0, 11.9f, 0));

        stadiumModel=loadModel(stadiumName);
        stadiumInstance = new ModelInstance(stadiumModel);
        modelInstances.add(stadiumInstance);
        // stadiumParts must be filled before applyStadiumSkin reads it, and that call also
        // refreshes the scoreboard, so createScoreboard has to run first.
        stadiumParts = filterNodes(stadiumInstance, "StadPart", false);
        applyStadiumSkin();

        // loading turns false only here; after that the four calls can give the scoreboard its
        // starting text.
        loading=false;
        setScoreboardText("speed", "0");
        setScoreboardText("rally", "0");
        setScoreboardText("rallyLabel", "RALLY");
        setScoreboardText("mph", "MPH");
    }

    /**
     * Left hits and withdraws share the backhand clip, right ones the forehand clip, and serve and
     * serveThrow share ServeIK; the default case gives an empty name.
     */
    public String motionToIkName(PlayerMotion motion)
    {
        String result;
        switch(motion)
        {
            case hitL:
            case withdrawL:
                result = "BackhandIK";
                break;
            case hitR:
            case withdrawR:
                result = "ForehandIK";
                break;
            case fistPumpFront:
                result = "FistPumpIK";
                break;
            case run:
                result="RunIKNew";
                break;
            case walkHeadShake:
                result="WalkHeadShakeNew";
                break;
            case prepare:
                result="StandStillIK";
                break;
            case serve:
            case serveThrow:
                result="ServeIK";
                break;
            case servePrepare:
                result="ServePrepare1";
                break;
            default:
                result="";
        }
        return result;
    }

    /**
     * Raises a player only during serve, left or right swings, when the reading's z is above a
     * threshold of 1.2 for serves and 1.0 for swings. The rise is z minus the threshold, times an
     * ease that is 0 at both ends of the window and 1 at its middle. An empty or inverted window,
     * or z at or below the threshold, gives 0.
     */
    public float computeHitHeight(CharacterState player)
    {
        int serving = PlayerState.SERVE_SWING.getValue();
        Reading reading = player.reading;
        float z=reading.point.z;
        if (reading.count == serving
                || player.reading.count == PlayerState.LH_SWING.getValue() || player.reading.count == PlayerState.RH_SWING.getValue()) {
            float depth=(player.reading.count == serving) ? 1.2f : 1.0f;
            reading = player.reading;
            float max = reading.maxValue;
            float min = reading.minValue;
            if (max > min) {
                float y = z - depth;
                if (y > 0) {
                    // Example: min 0, max 2, offset 0.5 gives bump 0.25, doubled to 0.5, eased to
                    // 1 - (0.5 - 1)² = 0.75; a swing with z 1.8 then rises 0.8 × 0.75 = 0.6. An
                    // offset outside the window clamps to 0 and gives no rise.
                    float bump = (matchState.offset - min) / (max - min);
                    if(bump>0.5f) bump=1-bump;
                    float eased = MathUtils.clamp(bump*2, 0, 1);
                    eased = 1 - (float)Math.pow(eased - 1, 2);
                    return y * eased;
                } else {
                    return 0.0f;
                }
            } else {
                return 0.0f;
            }
        }
        return 0;
    }

    /**
     * Builds the same data/<name>.<format> path as preloadModel; if the two differ, get cannot
     * find the queued asset.
     */
    public Model loadModel(String modelName)
    {
        String modelFile=String.format("data/%s.%s",modelName, modelFormat);
        return assets.get(modelFile, Model.class);
    }

    /**
     * The keys are the names that playSoundEvents looks up, and each file is read from app/audio/
     * as an internal file when create() runs.
     */
    public void loadSounds()
    {
        soundFiles=new HashMap<>();
        soundFiles.put("slideSound","chopped/slide.mp3");
        soundFiles.put("bounceSound","chopped/ball-4.mp3");
        soundFiles.put("swingSound","chopped/woosh-1.mp3");
        soundFiles.put("swingSound2","chopped/woosh-4.mp3");
        soundFiles.put("serveBounceSound", "chopped/ball-6.mp3");
        soundFiles.put("ballHitSound", "tennis_serve.ogg");
        soundFiles.put("clapSound","rubbish_clap.ogg");
        for(String key : soundFiles.keySet()) {
            Sound sound=Gdx.audio.newSound(Gdx.files.internal("app/audio/"+soundFiles.get(key)));
            sounds.put(key, sound);
        }
    }

    /**
     * Home counts as facing the net within 20° either side of 0, so 15 and 345 match and 20 does
     * not; away counts as facing it strictly between 160 and 200.
     */
    public boolean isFacingNet(float heading, int side){
        boolean result=false;
        if(side==0) {
            result = (heading < 20 || heading > 340);
        }
        else
            result=(Math.abs(heading-180)<20);
        return result;
    }

    /**
     * Checked only while pose.angle is still ahead of the shared offset. Then the distance between
     * pose.position and pose.orientation, taken as points, must be under maxDistance, and cpy()
     * keeps pose.position itself unchanged.
     */
    public boolean isNearBall(CharacterState state, float maxDistance){
        boolean result=false;
        if(state.pose.angle-matchState.offset>0){
            Vector3 position=state.pose.position.cpy();
            position.sub(state.pose.orientation);
            if(position.len()<maxDistance)
                result=true;
        }
        return result;
    }

    /**
     * Only queues the file; nothing can be fetched until assets.update() in render reports that
     * loading is complete.
     */
    public void preloadModel(String modelName)
    {
        String modelFile=String.format("data/%s.%s", modelName, modelFormat);
        assets.load(modelFile, Model.class);
    }

    /**
     * Animation phases chosen by updateMotionStates and mapped to clip names by motionToIkName.
     */
    public enum PlayerMotion {
        serve,
        hitL,
        hitR,
        withdrawL,
        withdrawR,
        fistPumpFront,
        run,
        serveThrow,
        prepare,
        walkHeadShake,
        servePrepare
    }

    /**
     * Integer codes compared with both a player's state and reading.count. The ints received in
     * applyNetworkState are matched against them, so a value not listed falls through to the
     * default branches.
     */
    public enum PlayerState {
        NORMAL(0),
        SERVE_THROW(1),
        SERVE_SWING(2),
        RH_SWING(3),
        LH_SWING(4),
        CELEBRATING(5),
        SERVE_PREPARE(6),
        PREPARE(7),
        WAIT(8),
        RECEIVING(9),
        HITTING(10),
        RH_WITHDRAW(11),
        LH_WITHDRAW(12),
        LOST_POINT(13),
        LOST_POINT_START(14),
        LOST_POINT_END(15),
        CELEBRATE_WALK(16);

        private final int value;

        PlayerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
