package palette;

/** The project's colour constants (a holder, not libGDX's Color): the tints its layers draw with. */
public final class Color {

    /** Tint of the dashed lane line DashLayer draws in versus: white at half opacity. */
    public static final com.badlogic.gdx.graphics.Color DASH_TINT = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 0.5f);
}
