/*
 * Holds preloader frames keyed by an integer, where each frame is a grid of Color values stored as
 * a list of rows. The map is a LinkedHashMap, so frames iterate in insertion order even though the
 * field's type is HashMap. Both getters return the live collections, so callers fill them in
 * place.
 */
package com.tallerex.auglev.vdemo;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PreloaderModel {
    private HashMap<Integer, PreloaderModelFrame> frames = new LinkedHashMap<>();

    public HashMap<Integer,PreloaderModelFrame> getFrames() {
        return frames;
    }

    /**
     * A non-static inner class, so each frame needs an enclosing PreloaderModel instance.
     */
    class PreloaderModelFrame {
        private List<List<Color>> rows = new ArrayList<>();

        public List<List<Color>> getRows() {
            return rows;
        }
    }
}
