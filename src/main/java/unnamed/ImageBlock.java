/*
 * Shows one picture inside a page container. Around it there can be a border, a rounded grey
 * placeholder with a caption while no picture is shown, and a dotted loading indicator. A
 * downloader drives it through onStart and then onImage or onCancel; only the first of those two
 * since construction or the last onStart takes effect. It can also use onLoaded, which points it
 * at a RecordStore record. animate() is the periodic hook: it steps the loading dots, runs a
 * width, height, fade-in chain of transitions, decodes the cached record when the block comes into
 * its Form's viewport, and drops it again when it scrolls out or the parent is hidden.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

/**
 * Класс изображения - вместе с описанием изображения, то есть пояснительным текстом
 */
public final class ImageBlock extends Container implements ImageListener, DownloadSource {

    /**
     * A negative value means no border; otherwise both constructors add 4 px to each side length
     * and paint insets the image clip by 2 px.
     */
    private int borderColor;
    private Image image;
    /**
     * Подписание к картинке, которое будет показаться в том случае, если
     * картинка не удалось загрузить
     */
    private String caption;
    // Скрывать ли подпись к блоку
    private boolean captionHidden = false;
    // Подсвечен ли блок
    private boolean highlighted = false;
    // Признак загруженности изображения
    private boolean loaded = false;
    // Загружать картинки автоматически или нет
    private boolean autoLoad = true;
    /**
     * When false, records marked with mime code 2 are shown as the fail icon in loadFromCache.
     */
    private boolean acceptJpeg = true;
    /**
     * Only gates the white background fill in paint, together with Settings.fillImageBackground;
     * the border rectangle depends on borderColor alone.
     */
    private boolean showBorder = true;
    // Шрифт, которым пишется подпись к блоку
    private static final Font font;
    // Пустое изображение 1x1
    public static final Image blankImage = Image.fromRgb(new int[]{0},1,1, 0, true);
    /**
     * Shown by onCancel; getSourceUrl treats it as having no source.
     */
    public static final Image failImage;
    /**
     * A single corner bitmap drawn four times with different transforms; its width is the inset of
     * the placeholder's rounded corners.
     */
    public static final Image cornerImage;
    //исходный URL изображения
    private String url;
    /**
     * Integer.MAX_VALUE for blocks built from a ready image, otherwise the caller's value; only
     * read back through getId.
     */
    private int id;
    /**
     * Null until setExtension is called; getSourceUrl needs it set when there is no url.
     */
    private String extension;
    /**
     * -1 means not loading; otherwise a frame counter cycling 0..60 that paint turns into one to
     * three dots.
     */
    private int loadingFrame;
    private int recordId;//номер записи в рекорд-сторе
    /**
     * Built by onLoaded from the store key and page number and opened read-only in loadFromCache.
     */
    private String cacheName;
    /**
     * Set only by onLoaded; until then animate never touches the record store.
     */
    private boolean cacheEnabled = false;
    /**
     * True from both constructors and cleared only by onLoaded, so only cache-backed images are
     * ever released by animate.
     */
    private boolean fixedSize = false;
    /**
     * animate() reads attribute 0 as width, 1 as height and 2 or more as fade-in, and runs them in
     * that order.
     */
    private Transition transition;

    static {
        cornerImage = Image.load("/page/imageblock_corner.png");
        failImage = Image.load("/page/imageblock_fail.png");
        font = BrowserTheme.anchor0Size8;
    }

    /**
     * Создание изображения
     *
     * @param barColor цвет рамки (в RGB) и если <0, то никакой рамки
     */
    public ImageBlock(Image image, int barColor, String url) {
        // Wraps an already decoded image, sized to the image plus the border margin; for example a
        // 100x50 image with colour 0 gives 104x54. A null image throws the shared illegal-argument
        // exception.
        super(1, 0, 0, 0, 0);
        if (image == null) {
            throw CachedExceptions.illegalArgument;
        }
        this.image = image;
        this.borderColor = barColor;
        this.url = url;
        this.autoLoad = true;
        this.fixedSize = true;
        this.id = Integer.MAX_VALUE;
        setSize(image.getWidth() + ((barColor >= 0) ? 4 : 0), image.getHeight() + ((barColor >= 0) ? 4 : 0));
        // No loading dots until onStart sets the counter to 0.
        this.loadingFrame = -1;
    }

    /**
     * Creates a placeholder before any picture exists. For example width 0, height 0 and colour
     * 0xff give an 84x64 block, and a caption is cut to fit 70 px.
     */
    public ImageBlock(int width, int height, int borderColor, String caption, int id, String url) {
        super(1, 0, 0, 0, 0);
        this.borderColor = borderColor;
        this.id = id;
        this.url = url;
        this.autoLoad = true;
        this.fixedSize = true;

        // Non-positive sizes fall back to the 80x60 placeholder used by onStart as well.
        if (width <= 0) {
            width = 80;
        }
        if (height <= 0) {
            height = 60;
        }
        setSize(width + ((borderColor >= 0) ? 4 : 0),
                height + ((borderColor >= 0) ? 4 : 0));
        if (caption != null) {
            // Truncation uses the width without the border margin, minus 10 px of padding.
            this.caption = TextUtil.truncate(font, caption, width - 10, "..");
        }
        this.loadingFrame = -1;
    }

    public final void disableAutoLoad(boolean yes) {
        this.autoLoad = false;
    }

    /**
     * Замещает текущую картинку на новую
     *
     * @param newImage новая картинка
     */
    private synchronized void setImage(Image newImage) {
        // Null is rejected before any state changes, so the old image stays in place.
        if (newImage == null) {
            throw CachedExceptions.illegalArgument;
        }
        this.image = newImage;
        this.loadingFrame = -1;
        // Resizing happens only when the new image differs from the current block size, which
        // includes any border margin.
        if (newImage.getWidth() != width || newImage.getHeight() != height) {
            boolean animated = false;
            // A block counts as visible when its bounds meet the Form viewport at the current
            // scroll offset, or the whole screen if it has no Form parent but is on a screen.
            if (parent != null && parent instanceof Form) {
                if (BackgroundPainter.intersects(0, ((Form) parent).getScrollY(), parent.getViewportWidth(), parent.getViewportHeight(), x, y, width, height)) {
                    animated = true;
                }
            } else if (screen != null) {
                if (BackgroundPainter.intersects(0, 0, AppManager.getWidth(), AppManager.getHeight(), x, y, width, height)) {
                    animated = true;
                }
            }

            // Off-screen blocks or disabled effects jump to the final size at once; visible ones
            // start the width step, and animate then chains height and fade-in.
            if (Settings.effectsEnabled && animated) {
                removeAnimation(transition);
                this.transition = new Transition(1,
                        2,
                        0, width, 0,
                        newImage.getWidth(), 5,
                        0.0f, (newImage.getWidth() - width) * 0.25f);
                addAnimation(transition);
            } else {
                setSize(newImage.getWidth(), newImage.getHeight());
            }
        }
    }

    /**
     * Метод настройки расширения файла по его имени; по умолчанию ".jpg"
     *
     * @param extension расширение файла
     */
    public final void setExtension(String extension) {
        // Keeps everything from the last dot, so "photo.big.png" gives ".png"; null or a name
        // without a dot gives ".jpg".
        if (extension != null && extension.lastIndexOf('.') != -1) {
            this.extension = extension.substring(extension.lastIndexOf('.'));
        } else {
            this.extension = ".jpg";
        }
    }

    public final String getExtension() {
        return extension;
    }

    public final void setSize(int w, int h) {
        // An unchanged size returns early so the listener is not notified needlessly.
        if (width == w && height == h) {
            return;
        }
        final int oldHeight = height;
        super.setSize(w, h);
        if (listener != null) {
            // The listener receives the height change, e.g. going from 64 to 54 passes -10.
            listener.onEvent(this, 12289, null, height - oldHeight);
        }
    }

    /**
     * Returns true when the block must be repainted this frame.
     */
    protected final boolean animate() {
        boolean repaintNeeded = false;
        if (needsLayout()) {
            layout();
        }
        // Repaint is requested on frames 0, 20, 40 and 60; after 60 the counter wraps to 0, so the
        // dots restart.
        if (loadingFrame >= 0) {
            if (loadingFrame % 20 == 0) {
                repaintNeeded = true;
            }
            loadingFrame++;
            if (loadingFrame > 60) {
                loadingFrame = 0;
            }
        }

        // Анимация: сначала ширина, затем высота, затем проявление картинки
        if (transition != null) {
            // A finished step is removed and replaced by the next one in the chain, or by null
            // when the chain ends.
            if (transition.isFinished()) {
                removeAnimation(transition);
                int attribute = transition.getX();
                // The width step is followed by a height step only if an image is still present.
                if (attribute == 0 && image != null) {
                    this.transition = new Transition(1,
                            2,
                            1, height, 1,
                            image.getHeight(), 4,
                            0.0f, (image.getHeight() - height) * 0.25f);
                    addAnimation(transition);
                } else if (attribute == 1) {
                    boolean animated = false;
                    if (parent != null && parent instanceof Form) {
                        if (BackgroundPainter.intersects(0,
                                ((Form) parent).getScrollY(), parent.getViewportWidth(),
                                parent.getViewportHeight(), x, y, width, height)) {
                            animated = true;
                        }
                    } else if (screen != null) {
                        if (BackgroundPainter.intersects(0, 0,
                                AppManager.getWidth(), AppManager.getHeight(),
                                x, y, width, height)) {
                            animated = true;
                        }
                    }
                    if (Settings.effectsEnabled && animated) {
                        // paint reads this transition's Y as an opacity percentage from 0 to 100.
                        this.transition = new Transition(1,
                                0,
                                2, 0, 2,
                                100, 4,
                                0.0f, 0.0f);
                        addAnimation(transition);
                    } else {
                        this.transition = null;
                    }
                } else {
                    this.transition = null;
                }
            } else {
                // While a step runs, its current Y becomes the width or the height; the fade-in
                // step leaves the size unchanged.
                int attribute = transition.getX();
                if (attribute == 0) {
                    setSize(transition.getY(), height);
                } else if (attribute == 1) {
                    setSize(width, transition.getY());
                }
            }
            // Any active or just-finished transition requests a repaint.
            repaintNeeded = true;
        }

        if (autoLoad) {
            if (image == null) {
                // An image that is null after onLoaded or after release is decoded again each time
                // the block re-enters the viewport.
                if (cacheEnabled) {
                    // This path casts parent to Form, so cache loading expects the block to sit
                    // directly in a Form.
                    if (BackgroundPainter.intersects(0, ((Form) parent).getScrollY(),
                            parent.getViewportWidth(), parent.getViewportHeight(), x, y, width, height)) {
                        image = loadFromCache(recordId, cacheName);
                        // Passing the result through setImage lets a size change animate like a
                        // downloaded image.
                        setImage(image);
                    }
                }
            }

            // Вне видимой области или на скрытом родителе картинка выгружается
            if (image != null && !this.fixedSize) {
                // Because fixedSize is false only after onLoaded, images handed to constructors or
                // setImage by downloads are never released here.
                if (!BackgroundPainter.intersects(0, ((Form) parent).getScrollY(),
                        parent.getViewportWidth(), parent.getViewportHeight(), x, y, width, height)) {
                    image = null;
                    repaint();
                }
            }
            // A hidden parent also releases the image, which animate reloads once the block is
            // visible again.
            if (image != null && !this.fixedSize) {
                if (parent != null) {
                    if (!parent.isShown()) {
                        image = null;
                        repaint();
                    }
                }
            }
        }
        return repaintNeeded;
    }

    public final void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * With an image and no running transition, it draws the image; otherwise it draws the
     * placeholder, with any fading image on top of it.
     */
    protected final void paint(Graphics g) {
        if ((image != null) && (transition == null)) {
            if (Settings.fillImageBackground && showBorder) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
            }
            if (borderColor >= 0) {
                g.setColor(borderColor);
                g.drawRect(0, 0, width, height);
            }
            // The previous clip is saved and restored at the end, so drawing outside this block is
            // not limited by the inner clip.
            int x = g.getClipX();
            int y = g.getClipY();
            int w = g.getClipWidth();
            int h = g.getClipHeight();
            int x_offset = (borderColor >= 0) ? 2 : 0;
            int y_offset = (borderColor >= 0) ? 2 : 0;
            // For example a 104x54 block with a border clips to 100x50 starting at (2,2).
            g.clipRect(x_offset, y_offset, width - x_offset - x_offset, height - y_offset - y_offset);
            // The image is centred on the block, so a larger image is cropped evenly on all sides.
            image.draw(g, width >> 1, height >> 1, 3);
            g.setClip(x, y, w, h);
        } else {
            // Рисуемая картинка имеет одно цветное заполнение и четыре уголка.
            int offset = cornerImage.getWidth();
            // Two overlapping rectangles form a cross that leaves the four corner squares free for
            // the corner bitmap.
            g.setColor(0xdddddd);
            g.fillRect(offset, 0, width - offset - offset, height);
            g.fillRect(0, offset, width, height - offset - offset);
            
            // Остальные уголки - то же изображение с преобразованием
            cornerImage.draw(g, 0, 0, 20);
            // The same corner is drawn at the other three corners with different transform codes.
            cornerImage.drawTransformed(g, width - offset, 0, 2, 20);
            cornerImage.drawTransformed(g, width - offset, height - offset, 3, 20);
            cornerImage.drawTransformed(g, 0, height - offset, 1, 20);
            
            // onCancel hides the caption so it does not cover the fail image.
            if ((caption != null) && (font != null) && !captionHidden) {
                g.setColor(0x4c4c4c);
                font.drawString(g, caption, this.width / 2, offset,
                        17);
            }
            
            // Only the fade-in step draws the image here; e.g. Y 50 gives alpha 255*50/100 = 127,
            // blended over the placeholder.
            if (image != null && transition != null) {
                if (transition.getX() >= 2) {                    
                    Image temp = new Image(image).setAlpha(255 * transition.getY() / 100); 
                    temp.draw(g, width >> 1, height >> 1, 3);
                }
            }
            
            // The first dot is always shown, the second from frame 20 and the third from frame 40.
            if (loadingFrame >= 0) {
                g.setColor(0x4c4c4c);
                int px = width / 2;
                int py = height / 2 + 6;
                BrowserTheme.anchor0Size8.drawString(g, "Загрузка", width / 2, py, 
                        3);
                int fontHeight = BrowserTheme.anchor0Size8.getHeight();
                // The dots sit half a line plus 3 px below the centre of the text.
                py += fontHeight / 2 + 3;
                g.fillRect(px - 5, py, 2, 2);
                if (loadingFrame >= 20) {
                    g.fillRect(px, py, 2, 2);
                }
                if (loadingFrame >= 40) {
                    g.fillRect(px + 5, py, 2, 2);
                }
            }
        }
        if (highlighted) {
            // The highlight frame is drawn on top in both drawing modes.
            Utils.drawFrame(g, 0, 0, width, height, false, BrowserTheme.borderFrames, 100);
        }
    }

    public final String getSourceUrl() {
        // An explicit url always wins over the checks below.
        if (url != null) {
            return url;
        }
        // Without a url, a missing, blank or fail image gives null, and so does one with both
        // sides under 128. A 200x100 image passes because its width is 128 or more.
        if ((image == null)
                || (image == ImageBlock.blankImage)
                || (image == ImageBlock.failImage)
                || (image.getWidth() < 128 && image.getHeight() < 128)) {
            return null;
        }
        if ((extension == null)) {
            return null;
        }
        return "||imagedownloadable||";
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Resets to the 80x60 placeholder plus border margin with dots running, whatever size it had
     * before.
     */
    public final void onStart() {
        // Back to the loading placeholder; clearing loaded lets onCancel and
        // onImage act again.
        loadingFrame = 0;
        image = null;
        transition = null;
        setSize(80 + ((borderColor >= 0) ? 4 : 0),
                60 + ((borderColor >= 0) ? 4 : 0));
        loaded = false;
    }

    public final int getId() {
        return id;
    }

    /**
     * For example key "a" on page 3 gives "image_a_3_cache".
     */
    public final void onLoaded(int recordID, String storeKey, int pageNo, int type) {
        // The store name uses storeKey and pageNo, so the same key on another page reads
        // another store.
        this.cacheName = "image_" + storeKey + "_" + pageNo + "_cache";
        this.recordId = recordID;
        cacheEnabled = true;
        // Clearing the image makes animate read the record once the block is visible.
        this.image = null;
        // This turns on unloading off screen in animate().
        fixedSize = false;
    }

    /**
     * The record holds an int id, an int mime code, an int byte count and then the image bytes.
     * Every failure stores and returns the fail icon instead of null, so setImage in animate never
     * receives null.
     */
    private synchronized Image loadFromCache(int recordId, String storeName) {
        RecordStore rs = null;
        int imageId = 0;

        try {
            rs = RecordStore.openRecordStore(storeName, false);
            byte[] data = rs.getRecord(recordId);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            imageId = dis.readInt();
            int mime = dis.readInt();
            System.out.println("image Id = " + imageId);
            System.out.println("mime = " + mime);
            String mimeType = null;
            // Codes 1 to 4 are accepted, and code 2 only while acceptJpeg is set; any other code
            // leads to the fail icon.
            if (mime == 1) {
                mimeType = "image/png";
            } else if (mime == 2) {
                mimeType = "image/jpg";
                if (!acceptJpeg) {
                    mimeType = "dummy";
                }
            } else if (mime == 3) {
                mimeType = "image/gif";
            } else if (mime == 4) {
                mimeType = "image/xmg";
            } else {
                mimeType = "dummy";
            }
            // An unsupported code returns before the size and bytes are read.
            if (mimeType.equals("dummy")) {
                this.image = BrowserTheme.imageFailIcon;
                Runtime.getRuntime().gc();
                repaint();
                return BrowserTheme.imageFailIcon;
            }
            int size = dis.readInt();
            // A zero or negative byte count also gives the fail icon.
            if (size > 0) {
                byte[] dest = new byte[size];
                dis.read(dest, 0, size);
                dis.close();
                byte[] imageData = dest;
                int imageDataLength = size;

                byte[] buffer = imageData;
                int bufferLength = imageDataLength;
                int format = 0;
                // The stored mime code is not used for decoding; the format is taken from the
                // leading bytes, and fewer than 4 bytes leave format 0.
                if (buffer == null || 4 > bufferLength) {
                    System.out.println("Invalid input arguments!");
                } else {
                    int buf1 = buffer[0];
                    int buf2 = buffer[1];

                    // JPEG
                    if ((-1 == buf1) && (-40 == buf2)) {
                        format = 1;
                    } // BMP
                    else if ((66 == buf1) && (77 == buf2)) {
                        format = 2;
                    } // PNG
                    else if ((-119 == buf1) && (80 == buf2) && (78 == buffer[2]) && (71 == buffer[3])) {
                        format = 3;
                    } // GIF
                    else if ((71 == buf1) && (73 == buf2) && (70 == buffer[2])) {
                        format = 4;
                    } // XMG
                    else if ((88 == buf1) && (73 == buf2) && (77 == buffer[2]) && (71 == buffer[3])) {
                        format = 5;
                    } // TIFF
                    else if (((73 == buf1) && (73 == buf2)
                            || (77 == buf1) && (77 == buf2)) && (42 == buffer[2])) {
                        format = 6;
                    }
                }
                // Only PNG, JPEG, GIF and XMG signatures are decoded; BMP, TIFF or unknown bytes
                // throw, and the catch below turns that into the fail icon.
                int imageFormat = format;
                ByteArrayInputStream bais = new ByteArrayInputStream(imageData);
                String imageType = null;
                if (imageFormat == 3) {
                    imageType = "image/png";
                } else if (imageFormat == 1) {
                    imageType = "image/jpeg";
                } else if (imageFormat == 4) {
                    imageType = "image/gif";
                } else if (imageFormat == 5) {
                    imageType = "image/xmg";
                } else {
                    throw CachedExceptions.illegalArgument;
                }
                this.image = Image.decode(bais, imageType, true, 0, 0);

                try {
                    // A decoded image with zero width or height is replaced by the fail icon.
                    if (image == null || image.getWidth() == 0 || image.getHeight() == 0) {
                        image = BrowserTheme.imageFailIcon;
                        this.image = BrowserTheme.imageFailIcon;
                    }
                } catch (Exception e) {
                }

                return image;
            } else {
                dis.close();
                image = BrowserTheme.imageFailIcon;
                this.image = BrowserTheme.imageFailIcon;
                return image;
            }
        } catch (Exception ex) {
            // Any exception from the store, stream or decoder ends here: the fail icon is shown,
            // memory is collected and a repaint is requested.
            ex.printStackTrace();
            image = BrowserTheme.imageFailIcon;
            Runtime.getRuntime().gc();
            repaint();
            return BrowserTheme.imageFailIcon;
        } finally {
            // The store is closed on every path; if closing fails, the fail icon is shown too.
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    image = BrowserTheme.imageFailIcon;
                    repaint();
                }
            }

        }
    }

    /**
     * Runs only once per load; it stops the dots, hides the caption and shows the fail image.
     */
    public final void onCancel() {
        if (loaded) {
            return;
        }
        loadingFrame = -1;
        captionHidden = true;
        // Resizing first makes the block match failImage, so setImage sees no size change and
        // starts no transition.
        this.setSize(failImage.getWidth(), failImage.getHeight());
        this.setImage(failImage);
        loaded = true;
    }

    /**
     * A null image is handled as a cancel; either way later onImage or onCancel calls are ignored
     * until onStart.
     */
    public final void onImage(Image image) {
        if (loaded) {
            return;
        }
        if (image != null) {
            setImage(image);
        } else {
            onCancel();
        }
        loaded = true;
    }
}
