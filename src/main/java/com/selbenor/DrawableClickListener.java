package com.selbenor;

/**
 * Listener for the drawable compound view left, top, right and bottom events.
 */
interface DrawableClickListener {
    /**
     * Side of the view whose drawable was clicked.
     */
    public static enum DrawablePosition {
        TOP, BOTTOM, LEFT, RIGHT
    };

    /**
     * Receives the side the click landed on.
     */
    public void onClick(DrawablePosition target);

}
