package name.cyvoria.appdialer.launch;

import java.io.Serializable;

/**
 * Where a launch came from: the screen, the symbols searched and the keyboard used.
 */
public class Referrer implements Serializable {
    public enum Type { APP, NOTIFICATION, WIDGET }

    public Type mType;
    public String mSearchedSymbols;
    public String mKeyboard;

    public Referrer(Type type, String searchedSymbols, String keyboard) {
        mType = type;
        mSearchedSymbols = searchedSymbols;
        mKeyboard = keyboard;
    }
}
