package unnamed;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A texture atlas of card art.
 */
public class cr extends TextureAtlas {

    public cr(FileHandle packFile) {
        super(packFile);
    }
}
