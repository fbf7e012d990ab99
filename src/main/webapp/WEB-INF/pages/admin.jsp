<html>
<body>
	<h1>${title}</h1>
	<p>${message}</p>
	<pre>${response}</pre>
</body>
</html>
