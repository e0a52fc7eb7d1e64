package com.midera.tqlpencomm.util;

/**
 * Describe: the dot filter
 */
public class DotFilter {

    public static int N = 10;  // the size of dots temp array
    float[] value_buf = new float[N]; // the temp array
    int num = 0;

    public DotFilter() {

    }

    public void Init_Queue() {
        for (int i = 0; i < N; i++)
            value_buf[i] = 0;
    }

    /**
     * The newest value goes in at index 0 and the oldest at index N-1 is dropped.
     */
    public void Add_Queue(float value) {
        // 新值入列并从最后记数
        for (int i = N - 1; i > 0; i--)
            value_buf[i] = value_buf[i - 1];
        value_buf[0] = value;
    }

    public float Sum_Queue() {
        float ADDER = 0;
        for (int i = 0; i < N; i++)
            ADDER += value_buf[i];
        return ADDER;
    }


    /**
     * Describe: the algorithm of sliding filter
     */
    public float Smoothing_arithmetic_mean_FILTER() {
        int M = 0; // the counter of value >0
        float ADDER = 0, re = 0;
        for (int i = 0; i < N; i++)
            if (value_buf[i] > 0.0) {
                ADDER += value_buf[i];
                M++;
            }
        // if the number of value > temps size，then average，else total divide
        // counter
        if (M >= N)
            re = Sum_Queue() / N;
        else if (M > 0)
            re = ADDER / M;
        return re;
    }
}
