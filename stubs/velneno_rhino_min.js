/*
 * Stand-in for the velneno chart library, which is not in this repository.
 * It draws a plain bar or line chart from the chart's JSON on the program's Canvas and leaves
 * zcImage, zcHtmlArea and zcNodeInfo behind for the callers. The build compiles it with Rhino's
 * jsc into com.velneno.velneno_rhino_min; nashorn/velneno-nashorn.min.js loads it as it is.
 */
var velneno = {
	colors: ["#3366cc", "#dc3912", "#ff9900", "#109618", "#990099", "#0099c6"],
	i18n: { "no-data": "No data to display" },

	// chart types by name: function (ctx, series, plot, nodes); a plugin may add its own
	types: {
		bar: function (ctx, series, plot, nodes) {
			var slot = plot.width / plot.count, width = Math.max(1, Math.floor(slot * 0.8 / series.length));
			series.forEach(function (s, i) {
				ctx.fillStyle = s.color;
				s.values.forEach(function (value, n) {
					var height = Math.round(plot.height * value / plot.max);
					var x = Math.round(plot.x + n * slot + slot * 0.1 + i * width), y = plot.y + plot.height - height;
					ctx.fillRect(x, y, width, height);
					nodes.push({ series: i, node: n, value: value, x: x, y: y, width: width, height: height });
				});
			});
		},
		line: function (ctx, series, plot, nodes) {
			var step = plot.count > 1 ? plot.width / (plot.count - 1) : 0;
			ctx.lineWidth = 2;
			series.forEach(function (s, i) {
				ctx.strokeStyle = s.color;
				ctx.beginPath();
				s.values.forEach(function (value, n) {
					var x = Math.round(plot.x + n * step), y = Math.round(plot.y + plot.height - plot.height * value / plot.max);
					if (n == 0)
						ctx.moveTo(x, y);
					else
						ctx.lineTo(x, y);
					nodes.push({ series: i, node: n, value: value, x: x - 3, y: y - 3, width: 6, height: 6 });
				});
				ctx.stroke();
			});
		}
	},

	read: function (url) {
		var reader = new URLReader();
		reader.url = url;
		reader.read();
		return JSON.parse(String(reader.response));
	},

	// fills in what data lacks from defaults
	merge: function (data, defaults) {
		for (var key in defaults) {
			if (!(key in data))
				data[key] = defaults[key];
			else if (typeof data[key] == "object" && typeof defaults[key] == "object")
				velneno.merge(data[key], defaults[key]);
		}
	},

	// the callers pass line breaks as <br> and \" as [RHINO_ESCAPED_QUOTE]
	text: function (ctx, str, x, y) {
		String(str).split("[RHINO_ESCAPED_QUOTE]").join("\"").split("<br>").forEach(function (line, i) {
			ctx.fillText(line, x, y + i * 16);
		});
	},

	render: function (options) {
		var data = options.data || velneno.read(options.dataurl);
		if (options.defaultsurl)
			velneno.merge(data, velneno.read(options.defaultsurl));
		var width = Number(options.width || 640), height = Number(options.height || 480);
		var canvas = new Canvas(width, height), ctx = canvas.getContext("2d");
		var series = (data.series || []).filter(function (s) { return s.values && s.values.length; });
		var plot = { x: 40, y: 40, width: width - 80, height: height - 80, count: 0, max: 0 }, nodes = [];

		ctx.fillStyle = data.backgroundColor || "#ffffff";
		ctx.fillRect(0, 0, width, height);
		ctx.fillStyle = "#000000";
		ctx.textAlign = "center";
		ctx.font = "bold 14px sans-serif";
		if (data.title && data.title.text)
			velneno.text(ctx, data.title.text, width / 2, 12);
		ctx.font = "12px sans-serif";
		if (series.length == 0)
			velneno.text(ctx, velneno.i18n["no-data"], width / 2, height / 2);
		series.forEach(function (s, i) {
			s.color = s.color || velneno.colors[i % velneno.colors.length];
			plot.count = Math.max(plot.count, s.values.length);
			plot.max = Math.max.apply(Math, [plot.max].concat(s.values));
			if (s.text) {
				ctx.fillStyle = s.color;
				velneno.text(ctx, s.text, plot.x + (i + 0.5) * plot.width / series.length, height - 30);
			}
		});
		plot.max = plot.max || 1;
		if (series.length)
			velneno.types[data.type || "bar"](ctx, series, plot, nodes);

		if (options.filename)
			canvas.saveAs(options.filename);
		zcImage = canvas.image;
		zcHtmlArea = ["<map name=\"", options.id || "velneno", "\">"].concat(nodes.map(function (n) {
			return ["<area shape=\"rect\" coords=\"", [n.x, n.y, n.x + n.width, n.y + n.height].join(","), "\">"].join("");
		}), ["</map>"]).join("");
		zcNodeInfo = JSON.stringify(nodes);
	}
};
