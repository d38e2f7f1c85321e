package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row inflation helper (the name is the obfuscator's).
 */
public final class m_2 {

    private m_2() {
    }

    public static View b(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }
}
