/*
 * Lays out text labels as 3D letter nodes: the constructor builds ten letter instances per key and
 * caches each one's nodes, setLabel stores text and raises dirty, and refresh rebuilds the scene's
 * nodes from every label, placing each character by region and key. flush then refills the shared
 * letters array with the scene. Text set by setLabel appears only after the next refresh.
 */
package com.jalnetor.game.display;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.jalnetor.game.TennisScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Display {
	public Map<String, String> labels;
	private HashMap<String, ModelInstance[]> lettersByKey;
	private HashMap<String, Integer> counts;
	private HashMap<String, List<HashMap<String, Node>>> letterCells;
	public boolean dirty = false;
	
	private ModelInstance scene;
	public Array<ModelInstance> letters = new Array<ModelInstance>();
	
	public Display(String[] keys, Model lettersModel, ModelInstance scene, ModelInstance background, Array<ModelInstance> letterNodes) {
		this.labels = new HashMap<String, String>();
		this.scene = scene;
		// Kept by reference, so flush clears and refills the caller's own array.
		letters = letterNodes;
		
		lettersByKey = new HashMap();
		counts = new HashMap();
		letterCells = new HashMap();
		
		new ModelInstance(lettersModel);
		
		// Only these keys get cells; refresh throws NullPointerException for a label stored under
		// any other key.
		for (int i = 0; i < keys.length; i++) {
			ModelInstance[] lcells = new ModelInstance[10];
			List<HashMap<String, Node>> cell = new ArrayList<HashMap<String, Node>>();
			for (int j = 0; j < 10; j++) {
				ModelInstance l = new ModelInstance(lettersModel);
				l.transform.idt();
				l.transform.rotate(1.0f, 0.0f, 0.0f, -90.0f);
				l.transform.rotate(0.0f, 0.0f, 1.0f, 180.0f);
				 lcells[j] = l;
				 cell.add(j, (HashMap) TennisScreen.filterNodes(l, "Letter", false));
			}
			
			letterCells.put(keys[i], cell);
			lettersByKey.put(keys[i], lcells);
			counts.put(keys[i], 0);
		}
		
		this.dirty = true;
	}

	public void refresh(String region, boolean forceRefresh) {
		if (dirty || forceRefresh) {
			Iterator entries = labels.entrySet().iterator();
			scene.nodes.clear();
			
			while (entries.hasNext()) {
		        Map.Entry thisEntry = (Map.Entry) entries.next();
		        String key = (String)thisEntry.getKey();
		        String label = (String)thisEntry.getValue();
		        ModelInstance[] letters = lettersByKey.get(key);
		        List<HashMap<String, Node>> cell = letterCells.get(key);
		        
					String str = labels.get(key);
					// A label longer than ten characters makes cell.get throw
					// IndexOutOfBoundsException; an empty one adds no nodes.
					int len = str.length();
					String[] array = new String[len];
					ModelInstance l0 = letters[0];
					 
					// characters are taken from the end of the label backwards
					for (int i = 0; i < len; i++)
					{
						char c = str.charAt(len - i - 1);
                        array[i] = "" + c;
                        
                        // Null when this cell has no node for the character, which makes the next
                        // line throw NullPointerException.
                        Node letter = cell.get(i).get("Letter-" + c);
                        
						// The map key stays "Letter-" plus the character, so renaming does not
						// stop later refreshes finding the node.
						letter.id = "Letter-" + c + "." + i;
						scene.nodes.add(letter);
						 
						float scale = region.equals("US") ? 0.45F : 2.0F;
						float min = 0.0F;
						float off = 0.0F;
						float x = 0.0F;
						
						// A key matching none of the four branches keeps min, off and x at zero.
						if (key == "rally") {
							min = region.equals("US") ? 0.35F : 0.1F;
							off = region.equals("US") ? -17 : -12;
							x = region.equals("US") ? 7.05F : 5.0F;
						}
						else if (key == "rallyLabel") {
							min = region.equals("US") ? 0.75F : 0.1F;
							off = region.equals("US") ? -17 : -14;
							x = region.equals("US") ? 7.05F : 5.0F;
						}
						
						if (key == "speed") {
							min = region.equals("US") ? 0.5F : 0.1F;
							off = region.equals("US") ? -17 : -12;
							x = region.equals("US") ?  -5.9F : -7.95F;
						}
						else if (key == "mph") {
							min = region.equals("US") ? 0.15F : 0.1F;
							off = region.equals("US") ? -17 : -14;
							x = region.equals("US") ?  -5.9F : -7.95F;
						}
						
						Vector3 position = new Vector3(x, min, off);
						// Letters step 0.5 * scale along x per position: with "US" scale 0.45, i =
						// 0, 1, 2 give 0.45, 0 and -0.45, so the last character sits furthest
						// along +x.
						Vector3 o = new Vector3(0.25F * scale * 2 * (3 - i - 1), 0.0F, 0.0F);
						
						if (!region.equals("US"))
							letter.rotation.setFromAxis(new Vector3(1.0F, 0.0F, 0.0F), -90.0F);
						else
							letter.rotation.setFromAxis(new Vector3(1.0F, 0.0F, 0.0F), 0.0F);
						
						position.add(o);
						letter.translation.set(position);
						
						letter.scale.x = scale;
						letter.scale.y = scale;
						letter.scale.z = scale;
						// Recomputes the node's transforms so the translation, rotation and scale
						// set here take effect.
						letter.calculateTransforms(true);
					}
                    
					counts.put(key, 1);
				}

			flush();
		}

		dirty = false;
	}

	public void flush()
	{
		Iterator entries = lettersByKey.entrySet().iterator();
		letters.clear();
		
		while (entries.hasNext())
		{
			Map.Entry thisEntry = (Map.Entry) entries.next();
			String key = (String) thisEntry.getKey();
			ModelInstance[] glyphs = (ModelInstance[]) thisEntry.getValue();
			int count = counts.get(key);
			if (count > 0)
			{
				for (int i = 0; i < count; i++)
				{
					ModelInstance letter = glyphs[i];

					scene.transform.idt();
					// The contains check keeps the scene in the array at most once, whatever the
					// keys and counts.
					if (!letters.contains(scene, false))
						letters.add(scene);
				}
			}

		}
	}
	
	public void setLabel(String key, String label) {
		labels.put(key, label);
		dirty = true;
	}
}
