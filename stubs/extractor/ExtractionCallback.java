// Stand-in for extractor.ExtractionCallback (an outside video-extraction library, not served by
// Maven Central): the answer of VideoExtractor.fetchVideo.
package extractor;

public interface ExtractionCallback {

    void onFailure(Throwable throwable);

    void onSuccess(ExtractedVideo video);
}
