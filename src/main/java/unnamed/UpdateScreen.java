/*
 * A home-screen panel that lists NewsFeed entries in a Form and starts UpdateTask runs. Focus is
 * either on the header's update label (state 0) or on the list (state 1). The key handlers and
 * list events switch between the two and show the shared address field only in state 0. Starting
 * an update sets progress, so animate and paint cycle a busy icon until reset, onUpdated or the
 * back key clears it. loadNews refills the list and writes a date line into the shared field.
 */
package unnamed;

import java.util.Calendar;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

// ЭКРАН ОБНОВЛЕНИЙ
public final class UpdateScreen extends HomeWidget implements ActionListener {
    private Form textList;
    private UpdateTask loader;    
    // 0 - фокус на кнопке обновления, 1 - фокус на списке
    private int state;
    // кадр индикатора загрузки, -1 - загрузка не идёт
    private int progress;
    
    public UpdateScreen(int screenHeight) {
        super(296);
        // Width comes from the first home-screen frame image; the height is fixed at 296.
        setSize(com.pellanex.xbrowser.BrowserHomeScreen.frameImages[0].getWidth(), 296);
        icon = Image.load("/widget/icon/icon_download.png");
        
        // список
        this.textList = new Form(10, 40, this.width - 18, 241, true);
        this.textList.paddingX = 4;
        this.textList.paddingY = 4;
        this.textList.setListener(this);
        // -1 leaves no entry selected until the user moves into the list.
        this.textList.setSelectedIndex(-1);
        this.add(this.textList);
        
        // The address field is a static field of the home screen; here it is hidden and added as a
        // child to carry the last-update line.
        com.pellanex.xbrowser.BrowserHomeScreen.addressField.setVisible(false);
        this.add(com.pellanex.xbrowser.BrowserHomeScreen.addressField);
        // Focus starts on the list, and the panel stays hidden until applyTheme is called.
        this.state = 1;
        this.progress = -1;
        this.setVisible(false);
    }
    
    /**
     * Each call starts a new UpdateTask on its own thread. Setting progress to 0 starts the
     * indicator that animate cycles.
     */
    public final void onEnter() {
        progress = 0;
        loader = new UpdateTask(this);
        new Thread(loader).start();
    }
    
    public final void onExit() {
        // Unhooks key handling and, through setOwner(null), detaches a running task from this
        // screen.
        if(screen != null) screen.setKeyHandler(null);
        if(loader != null) loader.setOwner(null);
    }
    
    public final boolean onKeyPressed(int keyCode) {
        boolean handled = false;
        int action;
        // Game actions 1 and 6 move focus; all other keys fall into this first branch.
        if((action = KeyCodes.getGameAction(keyCode)) != 1 && action != 6) {
            if(action == 8) {
                // Action 8 starts an update from the label, or from the list while it is empty; on
                // a filled list the key goes to the list instead.
                if(state == 0 || state == 1 && textList.getItemCount() == 0) {
                    onEnter();
                    handled = true;
                } else if(state == 1) {
                    handled = textList.onKeyPressed(keyCode);
                }
            } else if(keyCode == KeyCodes.backKey) {
                // Back only stops the indicator; the task and the loader reference are left as
                // they are.
                if(progress >= 0) {
                    progress = -1;
                    handled = true;
                }
            }
        } else {
            // From the label, only action 6 moves focus to the list; in the list, both actions go
            // to the Form, and the key counts as handled either way.
            if(state == 0) {
                if(action == 6) {
                    state = 1;
                    textList.setInactive(false);
                }
            } else if(state == 1) {
                textList.onKeyPressed(keyCode);
            }
            
            com.pellanex.xbrowser.BrowserHomeScreen.addressField.setVisible(state == 0);
            handled = true;
        }
        return handled;
    }

    public final boolean onKeyReleased(int keyCode) {
        boolean handled = false;
        int action;
        // Mirrors the focus switch in onKeyPressed, so the move to the list can also happen on
        // release.
        if((action = KeyCodes.getGameAction(keyCode)) == 1 || action == 6) {
            if(state == 0) {
                if(action == 6) {
                    state = 1;
                    textList.setInactive(false);
                }
            } else if(state == 1) {
                textList.onKeyReleased(keyCode);
            }
            
            com.pellanex.xbrowser.BrowserHomeScreen.addressField.setVisible(state == 0);
            handled = true;
        }
        return handled;
    }

    public final boolean onKeyRepeat(int keyCode) {
        boolean handled = false;
        int action;
        if((action = KeyCodes.getGameAction(keyCode)) == 1 || action == 6) {
            if(state == 1) {
                textList.onKeyRepeat(keyCode);
            }
            handled = true;
        }
        return handled;
    }

    public final void applyTheme() {
        // Loads the list only while it is still empty, then shows the panel.
        if(textList.getItemCount() <= 0) {
            loadNews();
        }
        setVisible(true);
    }
    
    public final void restoreTheme() {
        com.pellanex.xbrowser.BrowserHomeScreen.addressField.setVisible(false);
    }

    public final String getTitle() {
        // Both texts come from the list's focused entry, and only while the list has focus.
        return state == 1? textList.getFocusedLink(): "";
    }
    
    public final String getSubtitle() {
        return state == 1? textList.getFocusedText(): null;
    }

    public final void onEvent(Widget source, int action, Object data, int param) {
        if(source == textList) {
            // Event 16388 with a negative param moves focus to the label. Event 259, the same code
            // CheckItem fires on selection, is re-sent with this screen as the source.
            if(action == 16388) {
                if(param < 0) {
                    state = 0;
                    textList.setInactive(true);
                    com.pellanex.xbrowser.BrowserHomeScreen.addressField.setVisible(true);
                }
            } else if(action == 259 && listener != null) {
                listener.onEvent(this, 259, data, param);
            }
        }
    }

    public final void reset() {
        progress = -1;
        loader = null;
        repaint();
    }
    
    public final void onUpdated() {
        progress = -1;
        // Refills the list and drops the task only when Utils.checkMemory returns false, the same
        // check that makes loadNews skip the list.
        if(!Utils.checkMemory()) {
            loadNews();
            loader = null;
        }
    }
    
    protected final boolean animate() {
        boolean handled = false;
        if(progress >= 0) {
            // There are twelve frames: progress runs 0 to 11 and wraps to 0. The method returns
            // true only while the indicator runs.
            progress = (progress + 1) % 12;
            handled = true;
        }
        return handled;
    }

    protected final void paint(Graphics graphics) {
        Utils.drawBorder(graphics, 0, 0, height,
                         com.pellanex.xbrowser.BrowserHomeScreen.frameImages, false);
        
        graphics.setColor(0xFFFFFF);
        
        // иконка
        icon.draw(graphics, 16, 21, 6);
        
        // заголовок
        BrowserTheme.anchor0Size8.drawString(graphics, "Загрузки", 40, 21, 6);
        // The icon center is placed at width - 16 - w / 2, half a label width left of the point
        // where the label is drawn.
        int w = BrowserTheme.anchor0Size8.stringWidth("Обновление");
        
        // индикатор загрузки или кнопка обновления
        if(progress >= 0) {
            Image loadingImages = BrowserTheme.busyIcon;
            // Frames are square tiles of icon height laid side by side; with 16-pixel frames,
            // progress 3 reads from x = 48.
            loadingImages.drawRegion(graphics, progress *loadingImages.getHeight(), 0, 
                                        loadingImages.getHeight(), loadingImages.getHeight(), 0, 
                                        width - 16 -  w / 2, 21, 3);
        } else {
            // The label uses backgroundColor while it has focus and dimColor otherwise; the
            // empty-list hint below uses the opposite pairing.
            graphics.setColor(state == 0? com.pellanex.xbrowser.BrowserHomeScreen.backgroundColor:
                               com.pellanex.xbrowser.BrowserHomeScreen.dimColor);
            BrowserTheme.anchor0Size8.drawString(graphics, "Обновление",
                                             width - 16, 21, 10);
        }
        
        // подсказка при пустом списке
        if(textList.getItemCount() <= 0) {
            graphics.setColor(state == 1? com.pellanex.xbrowser.BrowserHomeScreen.backgroundColor:
                               com.pellanex.xbrowser.BrowserHomeScreen.dimColor);
            BrowserTheme.anchor0Size0.drawString(graphics, "<Обновите>", width / 2, textList.y + textList.getHeight() / 2, 3);
        }
        
        // список новостей
        Theme.textColor = 0xFFFFFF;
        // These static Theme fields are set just before paintChildren and stay set after paint
        // returns.
        Theme.backgroundColor = 0;
        Theme.transparent = true;
        paintChildren(graphics);
    }

    private void loadNews() {
        // The list is cleared and a no-updates text is set first, so an early return leaves an
        // empty list with the hint showing.
        textList.clear();
        
        com.pellanex.xbrowser.BrowserHomeScreen.addressField.setText("Последнее обновление: нет обновлений");
        
        if(Utils.checkMemory()) return;
        
        // заполняем список
        NewsFeed updates = NewsFeed.load();
        if(updates != null) {
            for(int i = 0; i < updates.count; i++) {
                

                boolean memoryOk = true;
                
                // A low reading triggers a garbage collection and, if memory is still low, a
                // notice. In both cases the fill stops there, skipping the date text and the
                // positioning below.
                if (!Utils.hasFreeMemory()) {
                    memoryOk = false;
                    Runtime.getRuntime().gc();
                    
                    if (!Utils.hasFreeMemory()) {
                        Notifier.show("Память перегружена, закройте часть окон", 4000);
                    }
                }
                
                if(!memoryOk) {
                    return;
                }
                
                // категория
                if(updates.sections[i].title != null) {
                    textList.addText(updates.sections[i].title,
                        BrowserTheme.anchor0Size16, com.pellanex.xbrowser.BrowserHomeScreen.focusColor,
                        16, i == 0? 0: 10, null);
                    
                    for(int j = 0; j < updates.sections[i].count; j++) {
                        
                        String name = updates.sections[i].names[j];
                        String url = updates.sections[i].urls[j];
                        
                        // Entries without a name are skipped; the url is passed with the text as
                        // its data.
                        if(name != null) {
                            textList.addText(name, BrowserTheme.anchor0Size8,
                                 0xFFFFFF, 16, 6, url);
                        }
                    }
                }
            }
        }


        // обновляем последнюю дату
        if(updates != null){
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the + 1.
            String update = "Последнее обновление:" + calendar.get(Calendar.YEAR) + "Год" + (calendar.get(Calendar.MONTH)+1) + "на" + calendar.get(Calendar.DAY_OF_MONTH) + "Россия";
            com.pellanex.xbrowser.BrowserHomeScreen.addressField.setText(update);
        }
        
        // положение строки последней даты
        com.pellanex.xbrowser.BrowserHomeScreen.addressField.x = width - 12 - com.pellanex.xbrowser.BrowserHomeScreen.addressField.getWidth();
        com.pellanex.xbrowser.BrowserHomeScreen.addressField.y = 32;
        repaint();
    }
}
