/*
 * Adjusts one colour channel (0 to 255) of the ThemeScreen preview. setChannel clamps the value
 * and combines it with the other two sliders, found by position in the picker's slider array, into
 * an opaque colour. Holding a key slides the value faster and faster: onKeyRepeat sets a velocity,
 * animate applies and increases it each frame, and onKeyReleased stops it. slideTo raises the
 * selected slider to y 200 and gives it the picker's keys, or returns it to y 185 and clears the
 * key handler.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.Widget;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.MathUtil;
import unnamed.Transition;

/**
 * A slider used on the theme selection screen to choose
 * a value for a color channel.
 */
final class ColorChannelSlider extends Widget implements KeyHandler {
    /** Slider track and knob. */
    private Image track, knob;
    /** Slider value. */
    private int value;
    /** Velocity while an up or down key is held. */
    private float velocity;
    /**
     * The picker supplies the tube images and the three-slider array that setChannel reads.
     */
    private final ThemeScreen picker;

    ColorChannelSlider(ThemeScreen picker, Image track, Image knob) {
        super(1, 0, 0, 0, 0);
        this.picker = picker;
        this.track = track;
        this.knob = knob;
        // The width comes from the picker's tube image and the height from the track.
        setSize(ThemeScreen.getTube(picker).getWidth(), track.getHeight());
    }

    ColorChannelSlider(ThemeScreen picker, Image track, Image knob, ThemeScreenTag tag) {
        this(picker, track, knob);
    }

    /** Sets the channel value and applies the combined color to the preview. */
    private void setChannel(int value) {
        // Out-of-range values are clamped; for example, 300 becomes 255 and -4 becomes 0.
        this.value  = Math.min(255, Math.max(0, value));
        
        // Sliders 0, 1 and 2 fill bits 16-23, 8-15 and 0-7 under a full alpha byte; for example,
        // values 255, 128 and 0 give 0xFFFF8000.
        int mask = 0xFF000000;
        if (this == ThemeScreen.getTubes(picker)[0]) {
            mask |= this.value << 16
                | ThemeScreen.getTubes(picker)[1].value << 8
                | ThemeScreen.getTubes(picker)[2].value;
        }
        else if (this == ThemeScreen.getTubes(picker)[1]) {
            mask |= ThemeScreen.getTubes(picker)[0].value << 16
                | this.value << 8
                | ThemeScreen.getTubes(picker)[2].value;
        }
        else if (this == ThemeScreen.getTubes(picker)[2]) {
            mask |= ThemeScreen.getTubes(picker)[0].value << 16
                | ThemeScreen.getTubes(picker)[1].value << 8
                | this.value;
        }
        // If this slider is not one of the three, the preview gets opaque black, 0xFF000000.
        TransitionItem.setThemeColorOf(ThemeScreen.getPreview(picker), mask);
    }

    //#mark Animation #

    protected final boolean animate() {
        boolean continuous = false;

        // With velocity 1 and value 10, successive frames give 11, then 12.4 rounded, then 13.8
        // rounded, because each frame adds 0.4 to the speed. The value stops at 0 or 255 through
        // the clamp, while the speed keeps growing until release.
        if (velocity != 0) {
            setChannel(MathUtil.round(value + velocity));
            velocity += velocity > 0 ? 0.4F : -0.4F;
            continuous = true;
        }

        return continuous;
    }

    //#mark Presentation #

    protected final void paint(Graphics g) {
        // With a track 103 pixels high, value 255 fills 100 rows and value 128 fills 50, through
        // integer division. Value 0 draws no fill.
        int filled = (track.getHeight() - 3) * value / 255;
        if (filled > 0) {
            track.drawRegion(
                g, 0, track.getHeight() - 3 - filled,
                track.getWidth(), filled + 3,
                0,
                width / 2, 88, 17);
        }
        ThemeScreen.getTube(picker).drawTransformed(
            g, width / 2, 83, 1, 17);
        ThemeScreen.getBgMask2(picker).draw(
            g, width / 2, AppManager.getHeight() - ThemeScreen.getBgMask2(picker).getHeight() - super.getDisplayY(),
            17);
        ThemeScreen.getTubeBottom(picker).draw(
            g, width / 2, 88, 3);
        if (filled > 0) {
            track.drawRegion(
                g, 0, track.getHeight() - 3 - filled,
                track.getWidth(), filled + 3,
                0,
                width / 2, 91, 33);
        }
        // The knob rises with the fill, sitting filled pixels above y 88.
        knob.draw(g, width / 2, 88 - filled, 3);
        ThemeScreen.getTube(picker).draw(
            g, width / 2, 0, 17);
    }

    //#mark Input #

    /** Game action 1 raises the value, game action 6 lowers it. */
    public final boolean onKeyPressed(int keyCode) {
        int gameAction = KeyCodes.getGameAction(keyCode);
        // Each press moves the value by exactly one step; other actions return false, so the key
        // is not consumed.
        if (gameAction == 1) {
            setChannel(value + 1);
            return true;
        }
        else if (gameAction == 6) {
            setChannel(value - 1);
            return true;
        }

        return false;
    }

    public final boolean onKeyReleased(int keyCode) {
        // Releasing any key stops the slide, and the release is always consumed.
        velocity = 0;
        return true;
    }

    public final boolean onKeyRepeat(int keyCode) {
        int gameAction = KeyCodes.getGameAction(keyCode);
        // Velocity is set only when it is zero, so later repeats do not reset the growing speed.
        // Every repeat is consumed, even for other keys.
        if ((gameAction == 1 || gameAction == 6)
            && velocity == 0)
        {
            velocity = gameAction == 1 ? 1 : -1;
        }

        return true;
    }

    static int getValue(ColorChannelSlider colorChannelSlider) {
        return colorChannelSlider.value;
    }

    /**
     * Both branches keep x and move only y, with the last argument set to a quarter of the
     * distance; for example, going from 185 to 200 gives 3.75.
     */
    static void slideTo(ColorChannelSlider slider, boolean selected) {
        if (selected) {
            slider.setAnimation(
                new Transition(
                    1, 2,
                    slider.x, slider.y,
                    slider.x, 200,
                    10, 0,
                    (200 - slider.y) * 0.25F));
            // Only the selected slider receives the picker's keys; deselecting leaves the picker
            // with no key handler.
            slider.picker.setKeyHandler(slider);
        }
        else {
            slider.setAnimation(
                new Transition(
                    1, 2,
                    slider.x, slider.y,
                    slider.x, 185,
                    10, 0,
                    (185 - slider.y) * 0.25F));
            slider.picker.setKeyHandler(null);
        }
    }

    static int setValue(ColorChannelSlider slider, int value) {
        // Unlike setChannel, this stores the value unclamped and does not update the preview.
        slider.value = value;
        return value;
    }
}
