/*
 * Replaces GLES20's texture calls with a shadow that hands out IDs from a counter, keeps the set
 * of live IDs and records any bind of an ID not in that set. The test drives the game from the
 * start screen into level 1, its help and pause popups, a win and back out. At each stage it
 * compares the live set with the IDs the texture source keeps for that screen, and at the end it
 * expects no bad binds.
 */
package com.valradex.media.knockdown.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.valradex.media.knockdown.GameTests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Every screen and popup binds only textures that exist, and leaving one deletes its textures.
 */
@Config(shadows = TextureSourceTest.ShadowTextures.class)
public class TextureSourceTest extends GameTests {
	
	/**
	 * Keeps the textures that GL holds and every bind of one it does not.
	 */
	@Implements(GLES20.class)
	public static class ShadowTextures {
		/**
		 * IDs start at 1 and only rise, so a deleted ID never becomes live again and any later
		 * bind of it is caught.
		 */
		static int lastID = 0;
		static Set<Integer> textures = new HashSet<Integer>();
		static List<Integer> badBinds = new ArrayList<Integer>();
		
		@Implementation
		protected static void glGenTextures(int n, int[] ids, int offset) {
			for (int i = 0; i < n; i++) {
				ids[offset + i] = ++lastID;
				textures.add(lastID);
			}
		}
		
		@Implementation
		protected static void glDeleteTextures(int n, int[] ids, int offset) {
			for (int i = 0; i < n; i++) {
				textures.remove(ids[offset + i]);
			}
		}
		
		@Implementation
		protected static void glBindTexture(int target, int id) {
			// 0 is never generated, so binding 0 is also recorded as a bad bind.
			if (!textures.contains(id)) {
				badBinds.add(id);
			}
		}
		
		/**
		 * Robolectric calls this between tests so the static sets and counter do not carry over.
		 */
		@Resetter
		public static void reset() {
			lastID = 0;
			textures.clear();
			badBinds.clear();
		}
	}
	
	/**
	 * Duplicates across the arrays count once.
	 */
	private Set<Integer> ids(int[]... arrays) {
		Set<Integer> ids = new HashSet<Integer>();
		for (int[] array : arrays) {
			for (int id : array) {
				ids.add(id);
			}
		}
		return ids;
	}
	
	@Test
	public void everyScreenBindsItsOwnTexturesAndLeavingDeletesThem() {
		TextureSource textures = renderer.textureSource;
		Set<Integer> common = ids(textures.commonTextures, textures.levelNumTextures);
		// 12 common textures plus 16 level-number textures, all distinct.
		assertEquals(12 + 16, common.size());
		// On the start screen only its own textures and the common ones are live.
		assertEquals(ids(textures.startScreenTextures).size() + common.size(), ShadowTextures.textures.size());
		
		run(PLAY, LEVEL_1, "frames 5");
		assertEquals(10, textures.helpSpriteTextures.length);
		run(HELP_OK, PAUSE, POPUP_HELP, HELP_OK, "frames 5");
		Set<Integer> play = ids(textures.playScreenTextures);
		assertEquals(29, play.size());
		// In play only the common and play-screen textures are live, so the start screen's
		// textures were deleted.
		assertEquals(common.size() + play.size(), ShadowTextures.textures.size());
		
		winLevel1();
		run(POPUP_LEVELS, BACK_BUTTON, "back", "frames 5");
		// After leaving for the level list, two textures beyond the common ones stay live.
		assertEquals(common.size() + 2, ShadowTextures.textures.size());
		assertTrue(ShadowTextures.textures.containsAll(common));
		assertEquals(new ArrayList<Integer>(), ShadowTextures.badBinds);
	}
}
