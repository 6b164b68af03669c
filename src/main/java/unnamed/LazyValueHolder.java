package unnamed;

public abstract class LazyValueHolder
{
    protected Image template;
    private Image cache;

    public LazyValueHolder()
    {
        template = null;
        cache = null;
    }

    public final void setSource(Image image)
    {
        if(image == null)
            throw CachedExceptions.illegalArgument;
        // Copies the image and drops the cache, so the next build call rebuilds it from the new
        // template.
        template = new Image(image);
        cache = null;
    }

    public final Image build()
    {
        if(cache == null)
            cache = createCache();
        return cache;
    }

    protected abstract Image createCache();
}
