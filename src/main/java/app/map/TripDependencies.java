package app.map;

import com.dravifen.carpool.driver.MainActivity;

import engine.NamedValue;

import messaging.BinaryMessenger;
import messaging.StandardMessageCodec;

public final class TripDependencies {
    public final BinaryMessenger channel;
    public final StandardMessageCodec config;

    /**
     * The activity is only null-checked and not stored. The messenger is kept as the channel
     * alongside the shared codec instance.
     */
    public TripDependencies(MainActivity activity, NamedValue messenger) {
        
        super();
        activity.getClass();
        messenger.getClass();
        StandardMessageCodec codec = StandardMessageCodec.INSTANCE;
        
        this.config = codec;
        this.channel = messenger;
    }
}
