package calvofen.com.sdk.core.services.holder;

// Names the Retrofit API interface that a service talks to; DEFAULT names none.
public class ServiceProviderHolder<T> {
    public static final ServiceProviderHolder<Object> DEFAULT = new ServiceProviderHolder<>(null);

    private final Class<T> _api;

    public ServiceProviderHolder(Class<T> api) {
        _api = api;
    }

    public Class<T> getApi() {
        return _api;
    }
}
