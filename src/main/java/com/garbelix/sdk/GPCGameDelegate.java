package com.garbelix.sdk;

import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCServerInfo;

/**
 * Implemented by the game: the character and server currently played.
 */
public interface GPCGameDelegate {
    GPCCharacter getCharacter();

    GPCServerInfo getServerInfo();
}
