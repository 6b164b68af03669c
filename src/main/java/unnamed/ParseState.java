package unnamed;

final class ParseState {
    public int style;
    public int color;
    public String label;


    /**
     * Takes the style and color of the state on top of the parser's stack, or 0 and 0 when the
     * stack is empty.
     */
    private ParseState(final Parser parser) {
        this.label = "";
        if (!Parser.getStack(parser).empty()) {
            final ParseState state;
            this.color = (state = (ParseState) Parser.getStack(parser).peek()).color;
            this.style = state.style;
        }
    }


    ParseState(final Parser parser, final ParseStateTag tag) {
        this(parser);
    }
}
