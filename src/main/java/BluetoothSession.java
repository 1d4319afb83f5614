/*
 * Runs one L2CAP link over the JSR-82 Bluetooth API on a background thread. As a server it waits
 * for a single client; as a client it finds nearby devices, searches each one for the service UUID
 * and connects to the first matching record. Static methods are the game's interface: startSession
 * creates the single instance and starts run, getSessionState reports the progress codes written
 * to state, and selectDevice answers the device list in role 2. send, receive, hasData and
 * shutdown act on the open link. Discovery callbacks hand their results back through volatile
 * flags plus wait and notify on the instance, and boolean results mean true on failure and false
 * on success.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothSession extends Thread implements DiscoveryListener {
   /**
    * The one live session; shutdown sets it to null, and the thread's timed waiting loops treat
    * that as the signal to give up.
    */
   static BluetoothSession instance;
   private final String serviceUuid;
   private final int role;
   /**
    * Progress code read by getSessionState: 1 at start and after a device is chosen, 2 while the
    * server waits, 3 during inquiry, 4 during a service search, 5 while connecting, 6 once the
    * server is connected, 7 when the device list is ready, 8 once the client is connected, 0 after
    * failure.
    */
   private volatile int state;
   /**
    * Always true as constructed, so run reads packets on the session thread and receive copies
    * them out of receiveBuffer.
    */
   private final boolean bufferedReceive;
   /**
    * Discoverable mode read at start; shutdown restores it.
    */
   private final int discoverable;
   private DiscoveryAgent agent;
   /**
    * Major class of the local device; deviceDiscovered keeps only devices with the same major
    * class.
    */
   private int deviceClass;
   private Vector devices;
   String[] deviceNames;
   private volatile boolean inquiryDone;
   private volatile boolean inquiryTerminated;
   private Vector services;
   /**
    * Transaction id of the running service search, or -1 when none is running; shutdown uses it to
    * choose between cancelling the search and cancelling the inquiry.
    */
   private int searchId;
   private volatile boolean searchDone;
   private volatile boolean searchTerminated;
   private L2CAPConnectionNotifier notifier;
   private L2CAPConnection connection;
   private final byte[] receiveBuffer;
   /**
    * Length of the packet waiting in receiveBuffer: 0 when the buffer is empty and free to refill,
    * positive when a packet waits, -1 after a read error.
    */
   private volatile int bytesReady;

   private BluetoothSession(String serviceUuid, int role, int discoverable) {
      this.serviceUuid = serviceUuid;
      this.role = role;
      this.state = 1;
      this.bufferedReceive = true;
      this.discoverable = discoverable;
      this.searchId = -1;
      if(this.bufferedReceive) {
         // 48 matches the ReceiveMTU and TransmitMTU the server requests, so one packet fits the
         // buffer.
         this.receiveBuffer = new byte[48];
      } else {
         this.receiveBuffer = null;
      }

   }

   /**
    * Server path: makes the device generally discoverable, opens an L2CAP notifier for the service
    * UUID and blocks in acceptAndOpen until one client connects. The notifier is closed right
    * after, so no second client is accepted, and the device is hidden again. A Bluetooth, security
    * or I/O error returns true and leaves state at the step it had reached.
    */
   private final boolean startServer() {
      try {
         LocalDevice localDevice = LocalDevice.getLocalDevice();
         localDevice.setDiscoverable(DiscoveryAgent.GIAC);
         this.state = 2;
         this.notifier = (L2CAPConnectionNotifier)Connector.open("btl2cap://localhost:" + this.serviceUuid + ";name=BTGAME" + ";master=false" + ";authenticate=false" + ";authorize=false" + ";encrypt=false" + ";ReceiveMTU=" + 48 + ";TransmitMTU=" + 48);
         this.connection = this.notifier.acceptAndOpen();
         this.notifier.close();
         this.notifier = null;
         localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
         this.state = 6;
         return false;
      } catch (BluetoothStateException e) {
         return true;
      } catch (SecurityException e) {
         return true;
      } catch (IOException e) {
         return true;
      }
   }

   /**
    * Hides the local device, starts a general inquiry with this object as the listener, and blocks
    * until inquiryCompleted sets inquiryDone and notifies; matches collect in devices through
    * deviceDiscovered. Returns true only for a terminated inquiry, so an inquiry that finds
    * nothing returns false with an empty list.
    */
   private final boolean discoverDevices() {
      try {
         LocalDevice localDevice = LocalDevice.getLocalDevice();
         localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
         this.agent = localDevice.getDiscoveryAgent();
         this.deviceClass = localDevice.getDeviceClass().getMajorDeviceClass();
         this.devices = new Vector();
         this.inquiryDone = false;
         this.agent.startInquiry(DiscoveryAgent.GIAC, this);
      } catch (BluetoothStateException e) {
         return true;
      }

      synchronized(this) {
         // The flag is tested under the lock before each wait, so a notify sent before the wait
         // begins is not missed: the flag is already set.
         while(!this.inquiryDone) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               ;
            }
         }
      }

      return this.inquiryTerminated;
   }

   /**
    * Searches one device for records that carry every UUID in uuids and blocks until
    * serviceSearchCompleted; found records collect in services. searchId is stored before the wait
    * so servicesDiscovered can drop results of other transactions and shutdown can cancel this
    * search.
    */
   private final boolean searchServices(UUID[] uuids, RemoteDevice device) {
      this.services = new Vector();
      this.searchDone = false;

      try {
         this.searchId = this.agent.searchServices((int[])null, uuids, device, this);
      } catch (BluetoothStateException e) {
         return true;
      }

      synchronized(this) {
         while(!this.searchDone) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               ;
            }
         }
      }

      return this.searchTerminated;
   }

   /**
    * Opens the record's URL with no authentication or encryption and without requiring the master
    * role; false means connection now holds the link.
    */
   private final boolean connectService(ServiceRecord record) {
      try {
         this.connection = (L2CAPConnection)Connector.open(record.getConnectionURL(0, false));
         return false;
      } catch (SecurityException e) {
         return true;
      } catch (IOException e) {
         return true;
      }
   }

   /**
    * Client path: inquiry, then in role 2 a pause for the user's choice, then a service search of
    * each device in turn from the end of the list. The first record that connects sets state 8 and
    * drops the discovery data; if no device yields a connectable record, the result is true.
    */
   private final boolean connectAndSearch() {
      this.state = 3;
      if(this.discoverDevices()) {
         return true;
      } else {
         if(this.role == 2) {
            // Names are read without forcing a new remote query; a device whose lookup fails is
            // listed by its address, so deviceNames matches devices index for index.
            this.deviceNames = new String[this.devices.size()];

            int index;
            for(index = this.deviceNames.length; index-- > 0; ) {
               RemoteDevice device = (RemoteDevice)this.devices.elementAt(index);

               try {
                  this.deviceNames[index] = device.getFriendlyName(false);
               } catch (IOException e) {
                  this.deviceNames[index] = device.getBluetoothAddress();
               }
            }
            this.state = 7;

            // wait until selectDevice picks one of the listed devices
            while(this.state != 1) {
               synchronized(this) {
                  try {
                     this.wait(2000L);
                  } catch (InterruptedException e) {
                     ;
                  }
               }

               // shutdown clears instance, which ends this wait within about 2 s.
               if(instance == null) {
                  return true;
               }
            }
         }

         // A record must list both the L2CAP protocol UUID 0x0100 and the session's service UUID.
         UUID[] uuids = new UUID[]{new UUID(256L), new UUID(this.serviceUuid, false)};

         for(int deviceIndex = this.devices.size(); deviceIndex-- > 0; ) {
            this.state = 4;
            if(this.searchServices(uuids, (RemoteDevice)this.devices.elementAt(deviceIndex))) {
               return true;
            }

            this.state = 5;

            for(int serviceIndex = this.services.size(); serviceIndex-- > 0; ) {
               // Records are tried from last to first; a failed connection moves on to the next
               // record, then to the next device.
               if(!this.connectService((ServiceRecord)this.services.elementAt(serviceIndex))) {
                  this.state = 8;
                  this.agent = null;
                  this.devices = null;
                  this.deviceNames = null;
                  this.services = null;
                  return false;
               }
            }
         }

         return true;
      }
   }

   /**
    * Acts only while the list is shown (state 7). It keeps just the chosen device, so the later
    * search covers that device alone, while an index outside the list leaves every device in
    * place. With three devices, index 1 leaves one device and index 5 leaves all three. Setting
    * state to 1 ends the wait loop in connectAndSearch.
    */
   public static final boolean selectDevice(int index) {
      if(instance != null && instance.state == 7) {
         try {
            RemoteDevice device = (RemoteDevice)instance.devices.elementAt(index);
            instance.devices.removeAllElements();
            instance.devices.addElement(device);
         } catch (ArrayIndexOutOfBoundsException e) {
            ;
         }

         // notify wakes the session thread at once rather than after its 2 s timeout.
         synchronized(instance) {
            instance.state = 1;
            instance.notify();
            return false;
         }
      } else {
         return true;
      }
   }

   public static final boolean startSession(String uuid, int role, boolean unused) {
      // A session starts only when none exists, uuid is non-null and role is 0 (server), 1
      // (client) or 2 (client that lets the user pick a device). Building a UUID checks the string
      // here, so a malformed value fails the call instead of the session thread.
      if(instance == null && uuid != null && role >= 0 && role <= 2) {
         try {
            new UUID(uuid, false);
         } catch (NumberFormatException e) {
            return true;
         } catch (IllegalArgumentException e) {
            return true;
         }

         int discoverable;
         try {
            discoverable = LocalDevice.getLocalDevice().getDiscoverable();
         } catch (BluetoothStateException e) {
            return true;
         }

         // A device that is not discoverable is refused; the mode read here is the one shutdown
         // restores.
         if(discoverable == DiscoveryAgent.NOT_DISCOVERABLE) {
            return true;
         } else {
            (instance = new BluetoothSession(uuid, role, discoverable)).start();
            return false;
         }
      } else {
         return true;
      }
   }

   public static final int getSessionState() {
      // 0 when no session exists, otherwise the progress code.
      return instance == null?0:instance.state;
   }

   public static final boolean send(byte[] data) {
      // Sends the array as one L2CAP packet; fails when there is no open link or on an I/O error.
      if(data != null && instance != null && instance.connection != null) {
         try {
            instance.connection.send(data);
            return false;
         } catch (IOException e) {
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * Session-thread side of the receive handoff. It waits until the previous packet has been taken
    * (bytesReady back to 0), then blocks for the next packet and publishes its length, or -1 on
    * error, and wakes a waiting copyReceived. A true result ends run's read loop.
    */
   private final boolean receiveChunk() {
      while(this.bytesReady != 0) {
         synchronized(this) {
            try {
               this.wait(2000L);
            } catch (InterruptedException e) {
               ;
            }
         }

         if(instance == null) {
            return true;
         }
      }

      boolean failed;
      try {
         this.bytesReady = this.connection.receive(this.receiveBuffer);
         failed = false;
      } catch (IOException e) {
         this.bytesReady = -1;
         failed = true;
      }

      synchronized(this) {
         this.notify();
         return failed;
      }
   }

   /**
    * Caller side of the handoff. If no packet is ready it waits at most once for up to about 2 s
    * and returns true if none arrived or the read failed. Otherwise it copies the packet, so
    * target needs room for bytesReady bytes, and resets bytesReady to 0, which frees receiveChunk
    * to read the next packet.
    */
   private final boolean copyReceived(byte[] target, boolean wait) {
      while(this.bytesReady <= 0) {
         synchronized(this) {
            try {
               this.wait(2000L);
            } catch (InterruptedException e) {
               ;
            }
         }

         if(this.bytesReady < 0 || this.bytesReady == 0) {
            return true;
         }
      }

      synchronized(this) {
         System.arraycopy(this.receiveBuffer, 0, target, 0, this.bytesReady);
         this.bytesReady = 0;
         this.notify();
         return false;
      }
   }

   public static final boolean receive(byte[] target) {
      // Copies one received packet into target; gives true when there is no link, no packet
      // arrives within the wait, or an error occurs.
      if(target != null && instance != null && instance.connection != null) {
         if(instance.bufferedReceive) {
            return instance.copyReceived(target, true);
         } else {
            try {
               instance.connection.receive(target);
               return false;
            } catch (IOException e) {
               return true;
            }
         }
      } else {
         return true;
      }
   }

   public static final boolean hasData() {
      if(instance == null) {
         return false;
      }
      if(instance.bufferedReceive) {
         return instance != null && instance.bytesReady != 0;
      } else {
         try {
            return instance != null && instance.connection != null && instance.connection.ready();
         } catch (IOException e) {
            return false;
         }
      }
   }

   /**
    * Cancels the inquiry or service search still running, closes the notifier and the link,
    * restores the discoverable mode saved at start and clears instance. Clearing instance ends the
    * thread's timed waits.
    */
   public static final void shutdown() {
      if(instance != null) {
         if(instance.agent != null) {
            if(instance.searchId == -1) {
               instance.agent.cancelInquiry(instance);
            } else {
               instance.agent.cancelServiceSearch(instance.searchId);
            }
         }

         try {
            if(instance.notifier != null) {
               instance.notifier.close();
            }

            if(instance.connection != null) {
               instance.connection.close();
            }
         } catch (IOException e) {
            ;
         }

         try {
            LocalDevice.getLocalDevice().setDiscoverable(instance.discoverable);
         } catch (BluetoothStateException e) {
            ;
         }

         instance = null;
      }
   }

   public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
      // Listener callback: a device is kept only if its major class equals the local one and it is
      // not already listed.
      if(deviceClass.getMajorDeviceClass() == this.deviceClass && !this.devices.contains(device)) {
         this.devices.addElement(device);
      }

   }

   public final void inquiryCompleted(int discType) {
      this.inquiryDone = true;
      // Only a terminated inquiry or service search (cancelled, as by shutdown) counts as
      // failure; one that completes or ends in an error goes on with what it found.
      this.inquiryTerminated = discType == INQUIRY_TERMINATED;
      synchronized(this) {
         this.notify();
      }
   }

   public final void servicesDiscovered(int transId, ServiceRecord[] records) {
      // Adds only the current search's records, walking the array from the end.
      if(transId == this.searchId) {
         for(int index = records.length; index-- > 0; this.services.addElement(records[index])) {
            ;
         }
      }

   }

   public final void serviceSearchCompleted(int transId, int respCode) {
      // searchId is reset first so shutdown no longer targets the finished search; then
      // searchServices is woken.
      this.searchId = -1;
      this.searchDone = true;
      this.searchTerminated = respCode == SERVICE_SEARCH_TERMINATED;
      synchronized(this) {
         this.notify();
      }
   }

   public final void run() {
      boolean failed;
      // Role 0 takes the server path and any other role the client path. After a success, packets
      // are read until a read fails or the session is shut down.
      if(this.role == 0) {
         failed = this.startServer();
      } else {
         failed = this.connectAndSearch();
      }

      if(this.bufferedReceive) {
         while(!failed) {
            failed = this.receiveChunk();
         }
      }

      if(failed) {
         this.state = 0;
      }
   }
}
