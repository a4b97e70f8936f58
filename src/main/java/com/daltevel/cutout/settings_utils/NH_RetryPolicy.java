package com.daltevel.cutout.settings_utils;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import roboguice.util.temp.Ln;

/**
 * Handle retry delay for each request
 */
public class NH_RetryPolicy implements RetryPolicy {

    /**
     * The count and delay are mutated by retry(), so each request needs its own instance.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final float DEFAULT_BACKOFF_MULT = 1f;
    public static final long DEFAULT_DELAY_BEFORE_RETRY = 3000L;

    /**
     * Current retry count.
     */
    private int retryCount = DEFAULT_RETRY_COUNT;

    /**
     * Delay to apply before retry occurs (in milliseconds).
     */
    private long delayBeforeRetry = DEFAULT_DELAY_BEFORE_RETRY;

    /**
     * Back off multiplier for the policy.
     */
    private float backOffMultiplier = DEFAULT_BACKOFF_MULT;

    /**
     * Constructor method initialises retry value and backoff.
     * @param retryCount
     * @param delayBeforeRetry
     * @param backOffMultiplier
     */
    public NH_RetryPolicy(final int retryCount, final long delayBeforeRetry, final float backOffMultiplier) {
        this.retryCount = retryCount;
        this.delayBeforeRetry = delayBeforeRetry;
        this.backOffMultiplier = backOffMultiplier;
    }

    /**
     * Constructor method.
     */
    public NH_RetryPolicy() {
        this(DEFAULT_RETRY_COUNT, DEFAULT_DELAY_BEFORE_RETRY, DEFAULT_BACKOFF_MULT);
    }

    @Override
    public int getRetryCount() {
        Ln.d("getRetryCount() -> " + retryCount);
        return retryCount;
    }

    /**
     * NoNetworkException zeroes the count, so nothing is retried while offline. Any other error
     * uses up one attempt and scales the delay. The defaults give three retries, each 3000 ms
     * apart, since the multiplier is 1.
     */
    @Override
    public void retry(SpiceException e) {

        Ln.d("retry(): " + e);

        if (e instanceof NoNetworkException) {
            retryCount = 0;
        } else {
            retryCount--;
            // The compound assignment truncates back to long. With 1.5f, 3000 becomes 4500, then
            // 6750.
            delayBeforeRetry *= backOffMultiplier;
        }
    }

    @Override
    public long getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
