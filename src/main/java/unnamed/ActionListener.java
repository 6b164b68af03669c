package unnamed;

/**
 * Receives widget events: 257 popup opened, 258 closed or finished, 259 activated (data: URL or
 * text, extra: command id or index), 260 scroll settled, 261 selection or scroll moved,
 * 12289 size changed, 16385 widget-specific change, 16387 form action (data: ActionEvent),
 * 16388 focus left a form past its edge.
 */
public interface ActionListener {
    void onEvent(Widget source, int event, Object data, int extra);
}
