package res;

import com.zendalix.enjoin.R;

/**
 * Stands in for the app's styleable table that the obfuscator moved here: the attribute sets the
 * custom views read with obtainStyledAttributes (see res/values/attrs.xml for the indices).
 */
public final class Styleable {
    public static final int[] TintableImageView = R.styleable.TintableImageView;
    public static final int[] ExpandablePanel = R.styleable.ExpandablePanel;

    private Styleable() {
    }
}
