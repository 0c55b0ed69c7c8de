/*
 * RxJava Observer assembled from up to four callbacks. The object is itself an AtomicReference
 * holding the upstream Disposable, and the DISPOSED marker stored there means both cancelled and
 * terminated. onSubscribe stores the upstream once, and onNext forwards items only while the
 * observer is not disposed. onComplete and onError set DISPOSED before running their callback, so
 * at most one terminal callback runs. Exceptions thrown by the callbacks are routed to onError or,
 * after termination, to RxJavaPlugins.
 */
package com.evdanix.ssx.lib_common.http;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.observers.LambdaConsumerIntrospection;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public class CallbackObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable, LambdaConsumerIntrospection
{

    public static final int UNKWON_CODE = -100;
    private static final long serialVersionUID = -6251123623727029452L;
    private static final String TAG = CallbackObserver.class.getSimpleName();

    /**
     * Default no-op error consumer. hasCustomOnError compares against this exact instance, so
     * passing it in explicitly still counts as having no custom handler.
     */
    public final static Consumer<Throwable> ON_HTTP_ERROR_MISSING = new Consumer<Throwable>()
    {
        @Override
        public void accept(Throwable e) throws Exception
        {
        }
    };

    final Consumer<? super T> onNext;
    final Consumer<Throwable> onError;
    final Action onComplete;
    final Consumer<? super Disposable> onSubscribe;

    public CallbackObserver(Consumer<? super T> onNext)
    {
        this.onNext = onNext;
        // With only an onNext callback, errors reach the no-op consumer and are dropped silently.
        onError = ON_HTTP_ERROR_MISSING;
        onComplete = Functions.EMPTY_ACTION;
        onSubscribe = Functions.emptyConsumer();

    }

    public CallbackObserver(Consumer<? super T> onNext, Consumer<Throwable> onError)
    {
        this.onNext = onNext;
        this.onError = onError;
        onComplete = Functions.EMPTY_ACTION;
        onSubscribe = Functions.emptyConsumer();
    }

    public CallbackObserver(Consumer<? super T> onNext, Consumer<Throwable> onError, Action onComplete)
    {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = Functions.emptyConsumer();
    }

    public CallbackObserver(Consumer<? super T> onNext,
                            Consumer<Throwable> onError,
                            Action onComplete,
                            Consumer<? super Disposable> onSubscribe)
    {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void dispose()
    {
        // Swaps in the DISPOSED marker and disposes the stored upstream Disposable; later events
        // are then ignored by the isDisposed checks.
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean hasCustomOnError()
    {
        return onError != ON_HTTP_ERROR_MISSING;
    }

    @Override
    public boolean isDisposed()
    {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onComplete()
    {
        if (!isDisposed())
        {

            // Marking DISPOSED before the callback runs makes a repeated onComplete, or a later
            // onError, a no-op. lazySet is enough because Observable events arrive serially.
            lazySet(DisposableHelper.DISPOSED);
            try
            {
                onComplete.run();
            } catch (Throwable e)
            {
                Exceptions.throwIfFatal(e);
                // A failure after termination has nowhere downstream to go, so it goes to the
                // global handler; throwIfFatal first rethrows errors such as VirtualMachineError.
                RxJavaPlugins.onError(e);
            }
        }
    }

    /**
     * 当出现error的时候会用于一场的捕获
     *
     * @param e
     */
    @Override
    public void onError(Throwable e)
    {
        if (!isDisposed())
        {
            lazySet(DisposableHelper.DISPOSED);
            try
            {
                onError.accept(e);
            } catch (Throwable e2)
            {
                Exceptions.throwIfFatal(e2);
                // Reports the original error and the callback's own failure together, so neither
                // is lost.
                RxJavaPlugins.onError(new CompositeException(e, e2));
            }
        }
    }

    @Override
    public void onNext(T t)
    {
        if (!isDisposed())
        {
            try
            {
                onNext.accept(t);
            } catch (Throwable e)
            {
                // Cancels the upstream so no further items arrive, then delivers the callback's
                // failure once through onError. get() relies on onSubscribe having already stored
                // the upstream.
                Exceptions.throwIfFatal(e);
                get().dispose();
                onError(e);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        // setOnce stores d only if nothing is stored yet. Otherwise d is disposed, and a protocol
        // violation is reported to RxJavaPlugins unless this observer was already disposed.
        if (DisposableHelper.setOnce(this, d))
        {
            try
            {
                // The callback receives this observer rather than d, so disposing through it also
                // clears the stored reference.
                onSubscribe.accept(this);
            } catch (Throwable ex)
            {
                Exceptions.throwIfFatal(ex);
                // A throwing subscribe callback cancels the upstream and delivers its error
                // through onError.
                d.dispose();
                onError(ex);
            }
        }

    }
}
