// Injected by HelpActivity after each page load: the app's toolbar already shows the title and
// navigation, so the site's own header is hidden.
(function () {
    var header = document.querySelector('header');
    if (header) {
        header.style.display = 'none';
    }
})();
