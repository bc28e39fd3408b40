package com.elrorio.inet.terminal;

/** Maps a received character to the character the screen shows. */
public interface CharacterSet {

    /**
     * Called for each received character; returning the input unchanged shows it as received.
     */
    char encode(char input);
}
