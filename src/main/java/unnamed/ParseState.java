package unnamed;

final class ParseState {
    public int line;
    public int column;
    public String label;


    /**
     * Starts at the line and column of the state on top of the parser's stack, or at 0,0 when the
     * stack is empty.
     */
    private ParseState(final Parser parser) {
        this.label = "";
        if (!Parser.getStack(parser).empty()) {
            final ParseState state;
            this.column = (state = (ParseState) Parser.getStack(parser).peek()).column;
            this.line = state.line;
        }
    }


    ParseState(final Parser parser, final ParseStateTag tag) {
        this(parser);
    }
}
