/*
 * Keeps one MQTT connection for the app's components. Every publish goes through a single
 * HandlerThread, so the Paho client is touched on one thread only. Bound clients send Messages to
 * the Messenger. The handler unpacks topic and text and calls publish, which creates the client on
 * first use and reconnects when the link has dropped. onDestroy queues a disconnect behind any
 * pending publishes and then lets the thread wind down.
 */
package com.lorlanix.deliva.community.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.lorlanix.deliva.community.R;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Started and then bound by MyFragmentActivity and MyLocationService, which send it Messages
 * through a Messenger. A Message with what == 2 publishes the data's "message" to its "topic" on
 * the broker named by R.string.mqtt_broker_url, connecting on first use. Messages are handled on
 * a worker thread, one at a time.
 */
public class MQTTservice extends Service {
	/** The publish command. */
	public static final int PUBLISH = 2;
	private HandlerThread worker;
	private Handler handler;
	private Messenger messenger;
	private MqttClient client;

	@Override
	public void onCreate() {
		super.onCreate();
		// The thread must be started before getLooper: getLooper waits until the thread has
		// prepared its Looper.
		worker = new HandlerThread("MQTTservice");
		worker.start();
		handler = new Handler(worker.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == PUBLISH) {
					Bundle data = msg.getData();
					// Both keys must be present. A missing one makes getCharSequence return null,
					// and toString then throws on the worker thread.
					publish(data.getCharSequence("topic").toString(),
							data.getCharSequence("message").toString());
				}
			}
		};
		// Wrapping the worker's handler means Messages from bound clients are queued and handled
		// on that thread in arrival order.
		messenger = new Messenger(handler);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The disconnect is posted rather than run here, so it waits behind any publishes already
		// queued and uses the client on the same thread as they do.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (client != null && client.isConnected()) {
						client.disconnect();
					}
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		});
		// quitSafely still runs messages already due, including the disconnect just posted, and
		// then stops the loop.
		worker.quitSafely();
	}

	/** Runs on the worker thread. A failed publish is dropped; the next one connects again. */
	private void publish(String topic, String message) {
		try {
			// Created lazily with a fresh generated client id and in-memory persistence, so
			// nothing is written to storage.
			if (client == null) {
				client = new MqttClient(getString(R.string.mqtt_broker_url),
						MqttClient.generateClientId(), new MemoryPersistence());
			}
			// Checked on every publish, so a dropped connection is reopened. connect blocks the
			// worker thread until it succeeds or throws.
			if (!client.isConnected()) {
				client.connect();
			}
			client.publish(topic, new MqttMessage(message.getBytes(StandardCharsets.UTF_8)));
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
