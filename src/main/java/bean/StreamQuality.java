/*
 * Holds one snapshot of a stream's quality figures in plain mutable fields with getters and
 * setters. It is the value passed to CCStreamCallback's onPlayQuality and onPublishQuality.
 */
package bean;

/**
 * Quality of one played or published stream. Packet loss is a percentage; tx and rx quality are
 * the engine's quality grades.
 */
public class StreamQuality {
    /**
     * Like every field here, this reads 0 until its setter is called, so an unset figure looks the
     * same as a zero reading.
     */
    private int rtt;
    private int packetLossRate;
    private int txQuality;
    private int rxQuality;
    /**
     * The rates and frame rates are doubles, so fractional readings such as 29.7 keep their
     * precision, while rtt, loss and the grades are whole numbers.
     */
    private double audioKbps;
    private double videoKbps;
    private double audioFps;
    private double videoFps;

    public int getRtt() { return rtt; }

    public void setRtt(int rtt) { this.rtt = rtt; }

    public int getPacketLossRate() { return packetLossRate; }

    public void setPacketLossRate(int packetLossRate) { this.packetLossRate = packetLossRate; }

    public int getTxQuality() { return txQuality; }

    public void setTxQuality(int txQuality) { this.txQuality = txQuality; }

    public int getRxQuality() { return rxQuality; }

    public void setRxQuality(int rxQuality) { this.rxQuality = rxQuality; }

    public double getAudioKbps() { return audioKbps; }

    public void setAudioKbps(double audioKbps) { this.audioKbps = audioKbps; }

    public double getVideoKbps() { return videoKbps; }

    public void setVideoKbps(double videoKbps) { this.videoKbps = videoKbps; }

    public double getAudioFps() { return audioFps; }

    public void setAudioFps(double audioFps) { this.audioFps = audioFps; }

    public double getVideoFps() { return videoFps; }

    public void setVideoFps(double videoFps) { this.videoFps = videoFps; }
}
