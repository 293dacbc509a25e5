// Stand-in for extractor.ExtractedVideo (an outside video-extraction library, not served by Maven
// Central): the stream URLs found in a player config, keyed by quality or CDN name.
package extractor;

import java.util.Map;

public class ExtractedVideo {

    private final Map<String, String> streams;

    ExtractedVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
