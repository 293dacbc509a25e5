var myYtAdblockerEnabled = false;
var myUseragentDesktopEnabled = false;

// Injected into each page. Reports videos, iframes and playing media to the app's "HtmlViewer" interface.
(function () {
    if (window.myCastScriptLoaded) return;
    window.myCastScriptLoaded = true;

    if (myUseragentDesktopEnabled) {
        try {
            Object.defineProperty(navigator, 'userAgent', { get: function () {
                return 'Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36';
            } });
        } catch (e) {}
    }

    var reportedVideos = {};
    var reportedIframes = {};

    function absolute(url) {
        if (!url) return '';
        var a = document.createElement('a');
        a.href = url;
        return a.href;
    }

    function skipYoutubeAd() {
        if (location.hostname.indexOf('youtube.com') < 0) return;
        var skip = document.querySelector('.ytp-ad-skip-button, .ytp-ad-skip-button-modern, .ytp-skip-ad-button');
        if (skip) skip.click();
        var player = document.querySelector('.ad-showing video');
        if (player && isFinite(player.duration)) player.currentTime = player.duration;
    }

    function scan() {
        if (!window.HtmlViewer) return;
        if (myYtAdblockerEnabled) skipYoutubeAd();

        var videos = [];
        var media = document.querySelectorAll('video, video source, audio, audio source');
        for (var i = 0; i < media.length; i++) {
            var src = absolute(media[i].currentSrc || media[i].src || media[i].getAttribute('src'));
            if (src && !reportedVideos[src]) {
                reportedVideos[src] = true;
                videos.push(src);
            }
        }
        if (videos.length > 0) {
            window.HtmlViewer.videos(videos, location.href, navigator.userAgent);
        }

        var iframes = [];
        var frames = document.querySelectorAll('iframe');
        for (var j = 0; j < frames.length; j++) {
            var frameSrc = absolute(frames[j].src || frames[j].getAttribute('src'));
            if (frameSrc && !reportedIframes[frameSrc]) {
                reportedIframes[frameSrc] = true;
                iframes.push(frameSrc);
            }
        }
        if (iframes.length > 0) {
            window.HtmlViewer.iframes(iframes);
        }
    }

    document.addEventListener('play', function (e) {
        var target = e.target;
        if (window.HtmlViewer && target && (target.currentSrc || target.src)) {
            window.HtmlViewer.mediaSrc(target.currentSrc || target.src);
        }
    }, true);

    document.addEventListener('DOMContentLoaded', scan);
    window.addEventListener('load', scan);
    setInterval(scan, 2000);
})();
