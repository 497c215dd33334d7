package com.jalnetor.game.display;

import b.a.a.r.r.g;

import com.badlogic.gdx.math.j;
import com.jalnetor.game.TennisScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Display {
	public Map<String, String> labels;
	private HashMap<String, g[]> lettersByKey;
	private HashMap<String, Integer> counts;
	private HashMap<String, List<HashMap<String, b.a.a.r.r.n.c>>> letterCells;
	public boolean dirty = false;
	
	private g scene;
	public com.badlogic.gdx.utils.a_2<g> letters = new com.badlogic.gdx.utils.a_2<g>();
	
	public Display(String[] keys, b.a.a.r.r.e ctx, g scene, g bg, com.badlogic.gdx.utils.a_2<g> letterNodes) {
		this.labels = new HashMap<String, String>();
		this.scene = scene;
		letters = letterNodes;
		
		lettersByKey = new HashMap();
		counts = new HashMap();
		letterCells = new HashMap();
		
		new g(ctx);
		
		// Each key gets exactly ten cells, so refresh only handles labels of up to ten characters,
		// one cell per character position.
		for (int i = 0; i < keys.length; i++) {
			g[] lcells = new g[10];
			List<HashMap<String, b.a.a.r.r.n.c>> cell = new ArrayList<HashMap<String, b.a.a.r.r.n.c>>();
			for (int j = 0; j < 10; j++) {
				g l = new g(ctx);
				l.d.e();
				l.d.j(1.0f, 0.0f, 0.0f, -90.0f);
				l.d.j(0.0f, 0.0f, 1.0f, 180.0f);
				 lcells[j] = l;
				 // refresh looks up "Letter-" plus a character here, so every character a label
				 // contains needs an entry in each cell.
				 cell.add(j, (HashMap) TennisScreen.filterNodes(l, "Letter", false));
			}
			
			letterCells.put(keys[i], cell);
			lettersByKey.put(keys[i], lcells);
			counts.put(keys[i], 0);
		}
		
		this.dirty = true;
	}

	/**
	 * Rebuilds only when a label changed or forceRefresh is set; dirty is cleared in both cases.
	 */
	public void refresh(String region, boolean forceRefresh) {
		if (dirty || forceRefresh) {
			Iterator entries = labels.entrySet().iterator();
			// Cleared first, then every label is re-added, not only the ones that changed.
			scene.b_4.clear();
			
			while (entries.hasNext()) {
		        Map.Entry thisEntry = (Map.Entry) entries.next();
		        String key = (String)thisEntry.getKey();
		        String label = (String)thisEntry.getValue();
		        g[] letters = lettersByKey.get(key);
		        List<HashMap<String, b.a.a.r.r.n.c>> cell = letterCells.get(key);
		        
					String str = labels.get(key);
					int len = str.length();
					String[] array = new String[len];
					g l0 = letters[0];
					 
					// characters are taken from the end of the label backwards
					for (int i = 0; i < len; i++)
					{
						char c = str.charAt(len - i - 1);
                        array[i] = "" + c;
                        
                        b.a.a.r.r.n.c letter = cell.get(i).get("Letter-" + c);
                        
						letter.a = "Letter-" + c + "." + i;
						scene.b_4.a(letter);
						 
						// Any region other than "US" takes the second value in each choice below.
						float scale = region.equals("US") ? 0.45F : 2.0F;
						// A key other than the four handled below keeps min, off and x at zero.
						float min = 0.0F;
						float off = 0.0F;
						float x = 0.0F;
						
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
						
						j position = new j(x, min, off);
						// Steps by 0.5 * scale per character. With US scale 0.45, i = 0..3 gives
						// 0.45, 0.225, 0, -0.225; it is zero at i = 2.
						j o = new j(0.25F * scale * 2 * (3 - i - 1), 0.0F, 0.0F);
						
						if (!region.equals("US"))
							letter.e.f(new j(1.0F, 0.0F, 0.0F), -90.0F);
						else
							letter.e.f(new j(1.0F, 0.0F, 0.0F), 0.0F);
						
						position.b(o);
						letter.d.s(position);
						
						letter.f.a = scale;
						letter.f.b = scale;
						letter.f.c = scale;
						letter.d(true);
					}
                    
					// Set to 1 whatever the label length, so flush visits only the first cell of
					// each key.
					counts.put(key, 1);
				}

			// Runs only after a rebuild, so letters is left as it was when nothing changed.
			flush();
		}

		dirty = false;
	}

	public void flush()
	{
		Iterator entries = lettersByKey.entrySet().iterator();
		// Rebuilt from counts; keys still at count zero add nothing.
		letters.clear();
		
		while (entries.hasNext())
		{
			Map.Entry thisEntry = (Map.Entry) entries.next();
			String key = (String) thisEntry.getKey();
			g[] glyphs = (g[]) thisEntry.getValue();
			// The constructor gave every key a count, so this never unboxes a missing entry.
			int count = counts.get(key);
			if (count > 0)
			{
				for (int i = 0; i < count; i++)
				{
					g letter = glyphs[i];

					scene.d.e();
					if (!letters.e(scene, false))
						letters.a(scene);
				}
			}

		}
	}
	
	public void setLabel(String key, String label) {
		// The value is read back from labels at refresh time; dirty forces that rebuild without
		// forceRefresh.
		labels.put(key, label);
		dirty = true;
	}
}
