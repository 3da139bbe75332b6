/*
 * Ensures the VLC library is loaded, loading it on demand and, if its files are missing,
 * downloading it and retrying once.
 */
package com.brametix.player.video;

import com.brametix.ext.ExtModuleManager;
import com.brametix.thirdparty.vlc.VLCLoader;

import java.io.FileNotFoundException;

public class VLCLoadHelper {
    public static boolean checkVlc(){
        boolean res = VLCLoader.isLoaded();

        if(!res){
            try {
                res = VLCLoader.load();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ExtModuleManager.downloadVLC();
                //reload
                try {
                    // If this retry also throws, res stays false, so callers get false rather than
                    // an exception.
                    res = VLCLoader.load();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return res;
    }
}
