package br.com.fennofen.demander.aplicacao.extensoes;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import br.com.fennofen.demander.aplicacao.base.MyApplication;

/**
 * The app's one Picasso, with a memory cache it can empty: after new product photos are downloaded
 * under the same file names, limparCache makes the screens load them again instead of the old
 * bitmaps.
 */
public class MPicasso {
    private static MPicasso instance;

    private final LruCache cache;
    private final Picasso picasso;

    private MPicasso() {
        cache = new LruCache(MyApplication.getContext());
        picasso = new Picasso.Builder(MyApplication.getContext())
                .memoryCache(cache)
                .build();
    }

    public static synchronized MPicasso getInstance() {
        if (instance == null)
            instance = new MPicasso();
        return instance;
    }

    public Picasso picasso() {
        return picasso;
    }

    public void limparCache() {
        cache.clear();
    }
}
