/*
 * Buffers pen dots and GATT descriptors as FIFO queues. Methods suffixed 1 or 2 share one
 * concurrent queue that holds both types, so deQueue1 and deQueue2 return whichever element came
 * first and callers must check its type. The unsuffixed methods use a separate, unsynchronized
 * LinkedList of Dot.
 */
package com.midera.tqlpencomm.util;

import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.midera.tqlpencomm.bean.Dot;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueUtils {
    private String TAG = "PenCommAgent";
    private String TAG2 = "TEST";
    LinkedList<Dot> list = new LinkedList<Dot>();

    /**
     * Untyped so one FIFO can carry both element kinds; poll returns null when it is empty.
     */
    ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    public void enQueue1(Dot data){
        queue.add(data);
    }

    public void enQueue2(BluetoothGattDescriptor data){
        queue.add(data);
    }

    /**
     * deQueue1 behaves the same way, and both take from the shared queue.
     */
    public Object deQueue2(){
        if(queue.isEmpty()){
            Log.i(TAG2, "Queue empty");
        }
        Log.i(TAG, "Queue size-----------" + queue.size());

        return queue.poll();
    }

    public Object deQueue1(){
        if(queue.isEmpty()){
            Log.i(TAG2, "Queue empty");
        }
        Log.i(TAG, "Queue size-----------" + queue.size());

        return queue.poll();
    }

    public void clear1(){
        queue.clear();
    }

    public int QueueLength1(){
        return queue.size();
    };

    public boolean QueueEmpty1()
    {
        return queue.isEmpty();
    }


    public void clear(){
        list.clear();
    }

    public boolean QueueEmpty()
    {
        return list.isEmpty();
    }

    public void enQueue(Dot data){
        list.addLast(data);
    }

    /**
     * The empty check only logs; getFirst then throws NoSuchElementException, so test QueueEmpty
     * first.
     */
    public Dot deQueue(){
        if(list.isEmpty()){
            Log.i(TAG2, "Queue empty");
        }
        Log.i(TAG, "Queue size-----------"+list.size());
        boolean bIsFlag = null == list.getFirst();
        Log.i(TAG2, "----------judge queue first--------" + bIsFlag);
        return list.removeFirst();
    }


    public int QueueLength(){
        return list.size();
    };

    /**
     * Does not remove the element, and also throws when the list is empty.
     */
    public Object QueuePeek(){
        return list.getFirst();
    }

}
