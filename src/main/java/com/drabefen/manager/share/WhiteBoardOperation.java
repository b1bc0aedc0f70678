package com.drabefen.manager.share;

/**
 * Drawing on a whiteboard: a stroke begins (willDraw), grows point by point (drawing) and ends
 * (drawed), when it is kept among the board's strokes.
 */
public class WhiteBoardOperation {

    private WhiteBoardOperation() {
    }

    public static void willDraw(WhiteBoard board, int tool, int color, byte width, int x, int y) {
        board.current = new WhiteBoard.Stroke(tool, color);
        board.current.path.moveTo(x, y);
        board.current.points.add(new int[]{x, y});
    }

    public static void drawing(WhiteBoard board, int tool, int x, int y) {
        if (board.current != null) {
            board.current.path.lineTo(x, y);
            board.current.points.add(new int[]{x, y});
        }
    }

    /** keep false drops the stroke. */
    public static void drawed(WhiteBoard board, int tool, boolean keep) {
        if (board.current != null && keep) {
            board.strokes.add(board.current);
        }
        board.current = null;
    }
}
